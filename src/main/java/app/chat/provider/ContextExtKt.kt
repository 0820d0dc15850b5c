/*
 * Unwraps a Context through successive baseContext links and returns the first Activity found, or
 * null if there is none.
 */
package app.chat.provider

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.findActivity(): Activity? {
	var context: Context = this
	// 循环剥离 ContextWrapper，直到找到 Activity 或抵达最外层的 Base Context
	while (context is ContextWrapper) {
		if (context is Activity) {
			return context
		}
		context = context.baseContext
	}
	return null
}
