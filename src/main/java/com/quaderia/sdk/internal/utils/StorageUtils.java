/*
 * Gives the SDK one private app directory; Context.getDir adds an "app_" prefix to the name inside
 * the app's data folder.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    /**
     * The SDK's private directory, created when missing.
     */
    public static File getStorageDirectory(final Context context) {
        return context.getDir("quaderia", Context.MODE_PRIVATE);
    }
}
