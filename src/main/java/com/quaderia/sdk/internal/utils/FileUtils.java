/*
 * Joins a name onto the SDK's storage directory as StorageUtils gives it, creating no file or
 * folder.
 */
package com.quaderia.sdk.internal.utils;

import android.content.Context;

import java.io.File;

public final class FileUtils {
    /**
     * The named file in the SDK's private directory; it may not exist yet.
     */
    public static File getFile(final Context context, final String name) {
        return new File(StorageUtils.getStorageDirectory(context), name);
    }
}
