package app.dialog

import android.content.Context
import android.view.Window
import androidx.appcompat.app.AppCompatDialog

/** The app's dialogs: no title bar; the content view draws everything. */
open class BaseDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {
    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
