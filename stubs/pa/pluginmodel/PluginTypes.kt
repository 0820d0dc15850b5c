// Stand-in for the plug-in loader's type numbers (see pa.plugin.PluginManager).
package pa.pluginmodel

object PluginTypes {
    fun of(kind: PluginKind): Int = kind.ordinal + 1
}
