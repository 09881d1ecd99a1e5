// Stands in for the file picker library's setup class (com.study.fileselectlibrary), which no
// package registry serves: a small replacement written from its callers in this app.
package com.study.fileselectlibrary.utils;

import android.content.Context;

/**
 * The picker's setup. This picker lists names only and loads no thumbnails, so it needs no image
 * loader: checkImageLoaderConfig only remembers the application context. Calling it any number of
 * times is safe.
 */
public class PickerConfig {

    private static Context appContext;

    public static void checkImageLoaderConfig(Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
