package state

import app.sync.RentingRepository

/**
 * What the site info menu shows for the current site, read from the news and billboard state that
 * the library picker loads ([RentingRepository]).
 */
class SiteFeatures private constructor(private val repository: RentingRepository) {
    /** The site has a golden billboard (bulletin row). */
    val guestLayoutVisible: Boolean get() = repository.billboard != null

    /** The site has news (news row). */
    val secondLayoutVisible: Boolean get() = repository.hasNews

    /** The billboard is unread (bell on the bulletin row). */
    val badgeVisible: Boolean get() = repository.historyMatch

    /** There is unread news (bell on the news row). */
    val alertVisible: Boolean get() = repository.hasAlert

    companion object {
        val instance: SiteFeatures get() = SiteFeatures(RentingRepository.getInstance())
    }
}
