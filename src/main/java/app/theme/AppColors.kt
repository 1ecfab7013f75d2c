package app.theme

/** The diagnosis panels' text colours (the app's dialog greys). */
object AppColors {
    val TextPrimary = app.theme.TextPrimary
    val TextSecondary = app.theme.TextSecondary
}
