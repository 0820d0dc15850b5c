/*
 * Masks phone strings for display, for example "12345678901" becomes "123****8901", and a
 * 7-character input keeps only its first three characters.
 */
package app.dialog

import android.text.TextUtils

// 长度大于 6 时将第 4 至第 7 位替换为 *，否则返回空串
fun maskPhone(phone: String): String {
    val builder = StringBuilder()
    if (!TextUtils.isEmpty(phone) && phone.length > 6) {
        phone.forEachIndexed { index, c ->
            if (index in 3..6) {
                builder.append('*')
            } else builder.append(c)
        }
    }
    return builder.toString()
}
