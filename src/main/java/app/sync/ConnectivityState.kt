package app.sync

/** The default network: none, connected but not validated, or validated (in this order). */
enum class ConnectivityState { NONE, CONNECTED, VALIDATED }
