package app.announcement

import org.json.JSONArray
import org.json.JSONObject
import tw.zallevia.voler.database.chateaux.Chateaux

/**
 * Reads one field of a site for the announcement controller, the site record coming from lookup
 * (site id → Chateaux?): kind 0 the raw announcements of the site's profile as lists and maps,
 * kind 1 the site's name.
 */
class SiteFieldProvider(private val lookup: (Any?) -> Any?, private val kind: Int) : (Any?) -> Any? {

    override fun invoke(siteId: Any?): Any? {
        val site = lookup(siteId) as? Chateaux ?: return null
        return when (kind) {
            0 -> runCatching { JSONObject(site.profile).optJSONArray("announcements") }.getOrNull()?.let(::plain)
            else -> site.name
        }
    }

    private fun plain(value: Any?): Any? = when (value) {
        is JSONArray -> (0 until value.length()).map { plain(value.opt(it)) }
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.opt(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
