package app.base

/** Where a load stands. */
enum class LoadState { LOADING, SUCCESS, FAILURE }

/** True while [state] is a load under way: what a refresh spinner shows. */
fun isLoading(state: LoadState?): Boolean = state == LoadState.LOADING
