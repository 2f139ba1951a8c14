// Stands in for TakePhoto 4.0's TResult (4.0 is not served by any registry): what a capture or
// pick hands to TakeResultListener.
package com.jph.takephoto.model;

public class TResult {
    private final TImage image;

    public TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
