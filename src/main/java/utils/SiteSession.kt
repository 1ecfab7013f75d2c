package utils

import app.sync.BindingManager

/** The library the catalogue screens show: the last used site of the signed-in account. */
object SiteSession {
    @Volatile
    private var siteId: String? = null

    /** Reads the last used site again (it falls back to the first bound site). */
    fun reload() {
        siteId = BindingManager.getInstance().getLastSiteId()
    }

    fun currentSiteId(): String? = siteId
}
