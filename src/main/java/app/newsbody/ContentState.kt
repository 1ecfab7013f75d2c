package app.newsbody

/** How a loaded news body is shown: [HtmlState], [NativeState] or [EmptyContent]. */
sealed class ContentState

/** The body has no content. */
object EmptyContent : ContentState()

/** Result of the body-format check. */
enum class PresentationKind { NONE, NATIVE, FALLBACK }
