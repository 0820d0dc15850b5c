package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import zyx.unico.sdk.tools.ViewUtils

/** The app's base screen: it reports the system bars' inset to the screens that pad for it. */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
            ViewUtils.fitsSysPadding.value = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            ViewCompat.onApplyWindowInsets(view, insets)
        }
    }
}
