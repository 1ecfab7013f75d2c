package app.binding

/** A cover image being loaded for the full-screen viewer: loading, failed, or ready (BitmapReady). */
sealed interface ImageState {
    object Loading : ImageState

    object Failed : ImageState
}
