package app.dialog

import android.app.Dialog
import android.content.Context

/** The app's dialogs' base: a Dialog with the given theme (0 for the default dialog theme). */
open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
