// Stand-in for the FaceUnity plug-in's resource loader: it reports (kind, name) of the loaded beauty
// resource; with no plug-in here nothing is ever loaded, so the value stays null.
package pa.plugin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class FaceuNameProvider private constructor() {
    private val name = MutableLiveData<Pair<String, String>?>(null)

    companion object {
        val instance = FaceuNameProvider()
    }

    fun nameLiveData(): LiveData<Pair<String, String>?> = name
}
