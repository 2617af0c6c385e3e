/*
 * A plain holder for one media file's title, MIME type, size, date added and selection flag.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.media;

import java.io.File;

public final class MediaFileInfo {
    public File file;
    public String title;
    public String mimeType;
    public Long sizeBytes;
    public Long dateAdded;
    public Boolean selected;
}
