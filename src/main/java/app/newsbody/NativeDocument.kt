package app.newsbody

/** A parsed native news body. */
data class NativeDocument(val blocks: List<ContentBlock>)
