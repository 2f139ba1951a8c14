// Stands in for TakePhoto 4.0's TakePhotoOptions (4.0 is not served by any registry). With
// correctImage on, a captured photo is turned upright by its EXIF orientation.
package com.jph.takephoto.model;

import java.io.Serializable;

public class TakePhotoOptions implements Serializable {
    private boolean correctImage;

    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
