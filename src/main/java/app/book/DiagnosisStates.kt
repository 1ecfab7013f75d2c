package app.book

/** What the diagnosis screen shows: nothing yet (CaptchaStateNone), LoadingState, or a FinishedResult. */
abstract class CaptchaStateBase

/** What the repair overlay shows: Confirming, running (CaptchaEventNone), AwaitingDecision, Finished or Rejected. */
abstract class CaptchaEventBase
