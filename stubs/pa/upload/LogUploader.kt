// Stand-in for the streaming engine's log upload: there is no engine service to take the logs here,
// so every upload reports failure with an empty message.
package pa.upload

object LogUploader {
    fun upload(names: List<String>, callback: (String) -> Unit) = callback("")
}
