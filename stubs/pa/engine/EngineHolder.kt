// Stand-in for the streaming engine (the ZEGO Express engine the app holds here): there is no camera
// or encoder, so the engine reports its state on the preview view instead: a grey frame whose
// brightness follows the exposure while the preview runs, black once it stops.
package pa.engine

import android.graphics.Color
import android.view.View

class EngineHolder private constructor() {
    val engine = Engine()

    companion object {
        val instance = EngineHolder()
    }

    class Engine {
        private var previewView: View? = null

        /** Exposure compensation in [-1, 1]. */
        var exposure: Float = 0f
            set(value) {
                field = value
                render()
            }

        fun startPreview(view: View, enableFilter: Boolean, enableSei: Boolean) {
            previewView = view
            render()
        }

        fun stop() {
            previewView?.setBackgroundColor(Color.BLACK)
            previewView = null
        }

        private fun render() {
            val level = (128 + 127 * exposure).toInt().coerceIn(0, 255)
            previewView?.setBackgroundColor(Color.rgb(level, level, level))
        }
    }
}
