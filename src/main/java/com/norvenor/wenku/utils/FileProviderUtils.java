/*
 * Picks the Uri form for a local file by platform level, so that a viewer app can be started on
 * that file.
 */
package com.norvenor.wenku.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileProviderUtils {

    // content Uri from the manifest's FileProvider (res/xml/file_paths.xml); a file Uri before Android N
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared in the manifest. FileProvider throws
            // IllegalArgumentException if it does not, or if the file lies outside the configured
            // paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
