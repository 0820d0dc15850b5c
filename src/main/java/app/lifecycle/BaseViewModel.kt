package app.lifecycle

import androidx.lifecycle.ViewModel

/** The app's screen-scoped view models' base. */
open class BaseViewModel : ViewModel()
