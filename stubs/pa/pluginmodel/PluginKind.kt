// Stand-in for the plug-in loader's kinds of plug-in (see pa.plugin.PluginManager).
package pa.pluginmodel

enum class PluginKind { SO_FACE_UNITY }
