package app.io

/** Set once a step has failed (CallbackDispatcher kind 2). */
class ErrorState {
    var failed = false
}
