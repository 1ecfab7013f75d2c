package app.epub.web

/** Receives a link or an in-page anchor ("#id") tapped in a news body. */
fun interface StateListener {
    fun invoke(state: String)
}
