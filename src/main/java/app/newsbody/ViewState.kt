package app.newsbody

/** State of the news body screen: loading, loaded ([LoadedState]), not found or failed (AppHelpers.toViewState). */
sealed class ViewState {
    object Loading : ViewState()
    object NotFound : ViewState()
    object Failed : ViewState()
}
