package app.web

import android.webkit.WebView

/** Loads an HTML page handed over as text, as if served from its own origin. */
object HtmlLoader {
    fun loadHtml(webView: WebView, html: String) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
