package app.shared

/** The one shared state object, made on first use by BookRepository.getSharedState. */
class SharedState {
    companion object {
        @JvmField
        var instance: SharedState? = null
    }
}
