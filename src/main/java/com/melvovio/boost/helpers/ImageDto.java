/*
 * Carries an image path, null when no scaling was needed, and whether it names a scaled temporary
 * copy.
 */
package com.melvovio.boost.helpers;

public final class ImageDto {

    private String tempPath;
    private boolean scaled;

    public ImageDto(String tempPath, boolean scaled) {
        this.tempPath = tempPath;
        this.scaled = scaled;
    }

    public String getTempPath() {
        return tempPath;
    }

    public boolean isScaled() {
        return scaled;
    }
}
