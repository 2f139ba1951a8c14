/*
 * Brackets one image compression run with start and finish notifications.
 */
package com.pritevel.takephoto;

public interface LubanCallback {

    //开始压缩
    void compressionBefore();

    //结束压缩
    void compressionAfter();
}
