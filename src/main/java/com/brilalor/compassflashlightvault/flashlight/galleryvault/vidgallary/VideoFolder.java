/*
 * Holds five strings for one video folder, all public and mutable; the constructor takes them in
 * field order, so arguments swapped among these same-typed parameters still compile.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.vidgallary;

/**
 * Plain holder for one folder that holds videos. count is the number of videos as text, e.g. "12".
 */
public final class VideoFolder {
    public String name;
    public String path;
    public String folderPath;
    public String thumbnailPath;
    public String count;

    public VideoFolder(String name, String path, String folderPath, String thumbnailPath, String count) {
        this.name = name;
        this.path = path;
        this.folderPath = folderPath;
        this.thumbnailPath = thumbnailPath;
        this.count = count;
    }
}
