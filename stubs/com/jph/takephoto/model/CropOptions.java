// Stands in for TakePhoto 4.0's CropOptions (4.0 is not served by any registry): the aspect
// ratio asked of the system crop screen (none: free crop). Only the system crop exists here,
// which is what every caller asks for with setWithOwnCrop(false).
package com.jph.takephoto.model;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        /**
         * Ignored here, unlike TakePhoto, where true uses its own cropper.
         */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
