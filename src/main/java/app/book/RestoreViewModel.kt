package app.book

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class RestoreViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * by lazy, synchronized by default, creates each store at most once per instance, on first
     * access.
     */
    internal val cacheStore by lazy { wallAccess.createGroup(ctx, legacyGroup()) }

    internal val progressStore by lazy { wallAccess.createGroup(ctx, progressGroup()) }

    internal val bookmarkStore by lazy { wallAccess.createGroup(ctx, bookmarksGroup()) }

}
