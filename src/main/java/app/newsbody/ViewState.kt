package app.newsbody

import tw.zallevia.voler.protocols.TclNewsBodyApiResponse

/** State of the news body screen: loading, loaded ([LoadedState]), not found or failed. */
sealed class ViewState {
    object Loading : ViewState()
    object NotFound : ViewState()
    object Failed : ViewState()
}

/** The state of a body response (moved here from app.text.AppHelpers, which stays out of the build). */
fun toViewState(response: TclNewsBodyApiResponse): ViewState {
    val news = response.payload?.news
    // success alone is not enough; a missing payload or news also gives FailedState.
    if (response.success && news != null) {
        return LoadedState(news)
    }
    return ViewState.Failed
}
