/*
 * Subclasses the support library FileProvider and adds no members, so all of its behaviour is
 * inherited.
 */
package com.zenmetix.truckalliance.module.main.provider;

import android.support.v4.content.FileProvider;

public class UpdateProvider extends FileProvider {
}
