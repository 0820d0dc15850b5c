package app.base

/** Where a load stands. */
enum class LoadState { LOADING, SUCCESS, FAILURE }
