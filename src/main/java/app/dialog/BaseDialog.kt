package app.dialog

import android.app.Dialog
import android.content.Context

/** The app's dialog base: a Dialog with a theme; subclasses hook show and dismiss. */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
