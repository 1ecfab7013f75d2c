package app.sync

/**
 * The data-class equals and hashCode compare fileName only. RequestSigner state is ignored.
 */
data class ViewerFont(
    val fileName: String
) : ContentRoute()
