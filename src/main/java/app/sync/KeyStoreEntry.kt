package app.sync

/** A stored book key: the deployment.done text (keyName) and the bookshelf key (code). */
data class KeyStoreEntry(val keyName: String, val code: String)
