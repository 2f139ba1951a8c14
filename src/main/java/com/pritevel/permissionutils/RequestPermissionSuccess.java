/*
 * A single no-argument action handed over to run later.
 */
package com.pritevel.permissionutils;

public interface RequestPermissionSuccess {
    void todo();
}
