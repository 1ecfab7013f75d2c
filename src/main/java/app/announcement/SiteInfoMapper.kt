/*
 * Maps a site id to one of two values, chosen by caseIndex: case 0 gives the announcements parsed
 * from the site's Chateaux profile, and any other case gives the site's name. The Chateaux is
 * looked up through the injected callback.
 */
package app.announcement

import app.function.UnaryFunction
import app.init.CallbackFunction
import app.sync.ChateauxProfiles
import tw.zallevia.voler.database.chateaux.Chateaux

internal class SiteInfoMapper(
  private val chateauxLookup: CallbackFunction,
  private val caseIndex: Int
) : (Any?) -> Any? {
  override fun invoke(siteId: Any?): Any? {
    // siteId must be a String, and any other value, null included, throws here.
    val id = siteId as String
    return when (caseIndex) {
          0 -> {
            val chateaux = chateauxLookup.invoke(id) as Chateaux?
            val profile = chateaux?.profile
            if (profile != null) {
              try {
                ChateauxProfiles.lock.warmUp()
                ChateauxProfiles.parseProfile(profile).announcements
              } catch (e: Exception) {
                // A failure while warming up or parsing gives null, the same result as a missing
                // profile.
                null
              }
            } else {
              null
            }
          }
          else -> {
            val chateaux = chateauxLookup.invoke(id) as Chateaux?
            chateaux?.name ?: ""
          }
        }
  }
}
