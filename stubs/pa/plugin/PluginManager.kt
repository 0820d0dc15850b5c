// Stand-in for the loader of downloadable native plug-ins (the FaceUnity .so): nothing is installed
// here, so the list is empty and unloading or reloading has nothing to do.
package pa.plugin

import java.io.File

object PluginManager {
    /** An installed plug-in: its type, its library file and its folder. */
    class InstalledPlugin(val type: Int, val soFile: File, val dir: File)

    fun getInstalledPlugins(): List<InstalledPlugin>? = emptyList()

    fun unloadAll() {}

    fun reloadAll() {}
}
