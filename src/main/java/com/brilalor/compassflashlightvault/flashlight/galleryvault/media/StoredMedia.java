/*
 * A serializable holder for a saved media entry. The boxed fields may be null, while rating,
 * timestamp and played default to zero or false.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.media;

import java.io.File;
import java.io.Serializable;

public final class StoredMedia implements Serializable {
    public File file;
    public String name;
    public String path;
    public Long duration;
    public Boolean favorite;
    public Long size;
    public float rating;
    public long timestamp;
    public boolean played;
}
