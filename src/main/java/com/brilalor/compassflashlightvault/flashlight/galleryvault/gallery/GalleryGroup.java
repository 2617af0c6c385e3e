/*
 * Holds a titled group of gallery images with a subtitle. All fields start null.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery;

import com.brilalor.compassflashlightvault.flashlight.galleryvault.gallery.model.ImageModel;

import java.util.ArrayList;

public final class GalleryGroup {
    public String subtitle;
    public String title;
    public ArrayList<ImageModel> items;
}
