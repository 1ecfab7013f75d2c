package app.sync

/**
 * What a link comes to: an in-app target ([LinkBinding]), a news or banner link ([App], [Web]), or
 * a [ReaderUrlResolver] result ([OpenAppLink], [ExternalLink], [ReaderLink]).
 */
abstract class BindingSource

/** An in-app destination parsed from a reader URL by [ManagerProvider.parseBinding]. */
abstract class LinkBinding : BindingSource()

data class ChoiceBinding(val choiceId: Int) : LinkBinding()

data class CreatorBinding(val creatorId: Int) : LinkBinding()

data class PublisherBinding(val publisherId: Int) : LinkBinding()

data class ExhibitionBinding(val themeId: Int) : LinkBinding()

/** A URL the app does not open itself. */
object ExternalLink : BindingSource()

/** The reader's own "back" pages: the web view steps back instead of loading them. */
object ReaderLink : BindingSource()
