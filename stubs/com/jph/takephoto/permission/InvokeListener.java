// Stands in for TakePhoto 4.0's InvokeListener (4.0 is not served by any registry): asked before
// each call on a bound TakePhoto whether it may go ahead.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
