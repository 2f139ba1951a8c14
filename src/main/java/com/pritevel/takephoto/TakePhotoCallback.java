/*
 * Reports a photo request's outcome: file, failure message or cancel.
 */
package com.pritevel.takephoto;

import java.io.File;

public interface TakePhotoCallback {

    //拍照成功
    void takeSuccess(File file);

    //拍照失败
    void takeFail(String msg);

    //拍照取消
    void takeCancel();
}
