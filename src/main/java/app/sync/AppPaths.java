/*
 * Static holder that, when the class first loads, takes the application context and resolves its
 * external Books files directory.
 */
package app.sync;

import android.content.Context;

import java.io.File;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;


public abstract class AppPaths {

    public static final Context appContext;


    public static final File booksDir;

    static {
        TaiwanCloudLibraryApplication application = TaiwanCloudLibraryApplication.instance;
        appContext = TaiwanCloudLibraryApplication.Companion.applicationContext();
        // getExternalFilesDir can return null when external storage is unavailable, so booksDir
        // may be null.
        booksDir = appContext.getExternalFilesDir("Books");
    }

}
