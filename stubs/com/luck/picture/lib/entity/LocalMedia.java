// Stands in for PictureSelector (com.luck.picture.lib.entity): no registry serves a build of it for
// the support libraries. A picture chosen for a post, by its file path.
package com.luck.picture.lib.entity;

public class LocalMedia {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
