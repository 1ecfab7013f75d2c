package app.newsbody

/** One block of a native news body: heading, subheading, paragraph or button. */
sealed class ContentBlock
