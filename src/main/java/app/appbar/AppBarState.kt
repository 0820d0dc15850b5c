package app.appbar

/** Where a collapsing app bar stands: fully open, fully collapsed, or in between. */
enum class AppBarState { EXPANDED, COLLAPSED, INTERNEDIATE }
