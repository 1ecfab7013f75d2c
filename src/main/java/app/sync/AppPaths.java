package app.sync;

import android.content.Context;

import java.io.File;

import tw.zallevia.voler.TaiwanCloudLibraryApplication;

import app.util4.AppUtilsKt;

public abstract class AppPaths {

    public static final Context appContext;


    public static final File booksDir;

    static {
        TaiwanCloudLibraryApplication application = TaiwanCloudLibraryApplication.instance;
        appContext = AppUtilsKt.getAppContext();
        // getExternalFilesDir returns null when shared storage is unavailable, so booksDir can be
        // null.
        booksDir = appContext.getExternalFilesDir("Books");
    }

}
