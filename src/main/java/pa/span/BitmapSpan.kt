package pa.span

import android.content.Context
import android.graphics.Bitmap
import android.text.style.ImageSpan

/** A bitmap shown inline in text, bottom-aligned. */
class BitmapSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap, ALIGN_BOTTOM)
