package app.newsbody

import app.text.AppHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import retrofit2.HttpException
import tw.zallevia.voler.protocols.TclProtocolApi
import java.util.concurrent.CancellationException

/**
 * Loads and parses a news body into [NewsBodyLoaderOwner.stateFlow].
 * A [kotlinx.coroutines.CancellationException] propagates and is NOT recorded as a failure;
 * it also skips clearing [NewsBodyLoaderOwner.isLoading].
 */
internal suspend fun NewsBodyLoaderOwner.loadAndPublish(
  siteId: String,
  newsId: Int
) {
  val nextState: ViewState = try {
    val body = TclProtocolApi.retrofitService.getNewsBody(siteId, newsId)
    AppHelpers.toViewState(body)
  } catch (error: CancellationException) {
    throw error
  } catch (error: Exception) {
    // A 404 becomes NotFound; every other error becomes Failed.
    val httpException = error as? HttpException
    val nextState =
      if (httpException?.code() == 404) ViewState.NotFound else ViewState.Failed
    // NotFound is neither logged nor recorded. Every other failure is logged with its site and
    // news id.
    if (nextState != ViewState.NotFound) {
      FirebaseCrashlytics.getInstance().apply {
        log("NewsBody: load failed $siteId/$newsId - ${error.javaClass.simpleName}: ${error.message}")
        // HTTP and JSON errors are recorded; other errors are only logged.
        if (
          httpException != null ||
          error is JsonDataException ||
          error is JsonEncodingException
        ) {
          // These keys are set only on the path that records the exception, right before it.
          setCustomKey("error_type", "news_body_load_failed")
          setCustomKey("news_body_site_id", siteId)
          setCustomKey("news_body_news_id", newsId)
          recordException(error)
        }
      }
    }
    nextState
  }
  // Reached after success or a handled failure. isLoading is cleared before the new state is
  // emitted.
  isLoading = false
  stateFlow.value = nextState
}
