/*
 * Lifecycle and result hooks a hosting fragment forwards to the photo helper as it receives them.
 */
package com.pritevel.takephoto;

import android.content.Intent;
import android.os.Bundle;

interface TakePhotoHelperAble {
    void onCreate(Bundle bundle);

    void onSaveInstanceState(Bundle bundle);

    void handlerPermission(int requestCode, String[] permissions, int[] grantResults);

    void handlerActivityResult(int requestCode, int resultCode, Intent data);
}
