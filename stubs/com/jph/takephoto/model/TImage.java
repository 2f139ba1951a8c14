// Stands in for TakePhoto 4.0's TImage (4.0 is not served by any registry; 4.1 moved packages):
// the picked or captured image, by file path.
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
