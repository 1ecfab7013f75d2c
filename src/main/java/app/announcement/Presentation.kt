package app.announcement

/** What the overlay shows: the announcement, its site's name and a blocking one's exit label. */
data class Presentation(
    val announcement: Announcement,
    val subtitle: String,
    val blockExitLabel: String?,
)

/** Where a blocking announcement sends the user: another site, or the personal area. */
sealed class SiteAction

/** The fallback exit of a blocking announcement: 前往個人專區. */
data object DefaultBringIntoViewStrategy : SiteAction()

/** A label and the action it runs, registered by a screen for its site (SiteLogin's 返回). */
class PresentationLabel(val action: Any, val label: String, val fromToken: Boolean)
