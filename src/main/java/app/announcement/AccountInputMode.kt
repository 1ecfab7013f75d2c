package app.announcement

/** How the book screen's relogin panel asks for the library account. */
enum class AccountInputMode { Fixed, InputRequired, Collapsible }
