package app.bookshelf.ui

/** The screen that hosts a CategoryExpandableAdapter; a child tap navigates from it. */
interface CategoryNodeListener
