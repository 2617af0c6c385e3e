/*
 * Holds one image's id, name, path and selection flag, and passes them between components as a
 * Parcelable.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ImageModel implements Parcelable {
    public static final Creator<ImageModel> CREATOR = new Creator() {
        @Override
        public final ImageModel createFromParcel(Parcel parcel) {
            return new ImageModel(parcel);
        }

        @Override
        public final ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
    public String name;
    public boolean selected;
    public String path;
    private long id;
    /**
     * optionalId and defaultId aren't written to the parcel, so they are null after a round trip.
     */
    public Long optionalId;
    Long defaultId;

    public ImageModel() {
    }

    public ImageModel(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = false;
    }

    protected ImageModel(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.selected = parcel.readByte() != 0;
    }

    /**
     * The boxed id is unboxed on assignment, so a null id throws a NullPointerException.
     */
    public ImageModel(Long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = false;
        this.defaultId = 0L;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "ImageModel{id=" + this.id + ", isSelected=" + this.selected + ", name='" + this.name + '\'' + ", path='" + this.path + '\'' + '}';
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written as id, name, path, then selected as a byte. The parcel constructor
        // reads them back in this exact order, so both must change together.
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        // selected travels as 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte((byte) (this.selected ? 1 : 0));
    }
}
