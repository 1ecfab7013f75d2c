package app.newsbody

/**
 * What tapping a news row does: open the news body, follow a link (NewsLink), show plain text
 * (PlainTextRun) or nothing.
 */
internal sealed class NewsLinkType {
    object DETAIL : NewsLinkType()
    object NONE : NewsLinkType()
}
