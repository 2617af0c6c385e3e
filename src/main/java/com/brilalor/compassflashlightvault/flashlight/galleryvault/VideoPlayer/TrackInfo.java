/*
 * Mutable pair of a track id and name, defaulting to -1 and empty.
 */
package com.brilalor.compassflashlightvault.flashlight.galleryvault.VideoPlayer;

public final class TrackInfo {
    public int id = -1;
    public String name = "";
}
