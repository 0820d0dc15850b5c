// Stand-in for the FaceUnity beauty panel: the beauty plug-in is not available here, so the panel
// says so instead of showing its sliders.
package pa.beauty

import android.content.Context
import androidx.appcompat.app.AlertDialog

class BeautyPanel private constructor() {
    companion object {
        val instance = BeautyPanel()
    }

    fun getPanel() = Panel()

    class Panel {
        fun show(context: Context) {
            AlertDialog.Builder(context).setMessage("美颜插件未加载，暂不可用").setPositiveButton("知道了", null).show()
        }
    }
}
