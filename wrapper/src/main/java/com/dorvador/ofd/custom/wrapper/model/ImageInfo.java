/*
 * Carries one image together with how it is to be drawn: its type name, opacity, tiling, rotation
 * and step spacing. The source is either a PackEntry, into which a raw InputStream is wrapped, or
 * a URI. The entry-based constructors chain from the shortest one, so each adds one setting on top
 * of the clamped opacity.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.PackEntry;

import java.io.InputStream;
import java.net.URI;

public class ImageInfo {
    private PackEntry entry;
    private URI uri;
    private String imageType;
    private boolean tile;
    private int opacity;
    private int rotate;
    private int xStep;
    private int yStep;

    public ImageInfo(PackEntry entry, String imageType, int opacity) {
        this.entry = entry;
        this.imageType = imageType;
        // Opacity is clamped to the range 0 to 100, so -5 becomes 0, 150 becomes 100 and 40 stays
        // 40.
        if (opacity < 0) {
            this.opacity = 0;
        } else if (opacity > 100) {
            this.opacity = 100;
        } else {
            this.opacity = opacity;
        }
    }

    public ImageInfo(PackEntry entry, String imageType, int opacity, boolean tile) {
        this(entry, imageType, opacity);
        this.tile = tile;
    }

    public ImageInfo(PackEntry entry, String imageType, int opacity, boolean tile, int rotate) {
        this(entry, imageType, opacity, tile);
        this.rotate = rotate;
    }


    /**
     * A raw stream gets opacity 0, no tiling and no rotation.
     */
    public ImageInfo(InputStream entry, String imageType) {
        this(PackEntry.wrap(entry), imageType, 0);
    }

    /**
     * This form skips the opacity clamp and leaves entry null, so getEntry returns null and
     * opacity, tile and rotate keep their defaults.
     */
    public ImageInfo(URI uri, String imageType) {
        this.uri = uri;
        this.imageType = imageType;
    }

    public PackEntry getEntry() {
        return entry;
    }

    public URI getUri() {
        return uri;
    }

    public String getImageType() {
        return imageType;
    }

    public boolean isTile() {
        return tile;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getRotate() {
        return rotate;
    }

    public int getxStep() {
        return xStep;
    }

    /**
     * Step spacing has no constructor parameter, so it can only be set through these setters and
     * is 0 otherwise.
     */
    public void setxStep(int xStep) {
        this.xStep = xStep;
    }

    public int getyStep() {
        return yStep;
    }

    public void setyStep(int yStep) {
        this.yStep = yStep;
    }
}
