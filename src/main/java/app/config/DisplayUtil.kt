package app.config

/** Image URLs for a display size. */
object DisplayUtil {
    /** The URL of [url] scaled to [width] x [height] px at [quality] (1-100); the URL itself when no size is known. */
    fun thumbnailUrl(url: String, width: Int, height: Int, quality: Int): String? =
        if (width <= 0 || height <= 0) url else "$url${if ('?' in url) '&' else '?'}w=$width&h=$height&q=$quality"
}
