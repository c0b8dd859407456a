/*
 * Shows HTML in a zoomable WebView, taken from the URL extra if present and otherwise from a raw
 * resource whose id comes in another extra. When neither extra is usable, or the resource cannot
 * be read, the activity finishes and shows nothing.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import ch.ergon.android.util.AppLog
import com.google.common.base.Charsets
import com.google.common.io.CharStreams
import java.io.IOException
import java.io.InputStreamReader

class ShowHtmlActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val webView = WebView(this)
        webView.settings.setSupportZoom(true)
        webView.settings.setBuiltInZoomControls(true)
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.settings.setDisplayZoomControls(false)
        setContentView(webView)

        val url = intent.getStringExtra("htmlFileUrl")
        // The default of 0 stands for an absent extra, so only positive ids are loaded.
        val resourceId = intent.getIntExtra("rawHtmlResourceId", 0)
        val baseUrl = intent.getStringExtra("baseUrl")
        when {
            url != null -> webView.loadUrl(url)
            resourceId > 0 -> {
                try {
                    InputStreamReader(resources.openRawResource(resourceId), Charsets.UTF_8).use {
                        // The resource is decoded as UTF-8 into a string first, and the mime type
                        // and encoding are left null; baseUrl may be null when the extra is
                        // missing.
                        webView.loadDataWithBaseURL(baseUrl, CharStreams.toString(it), null, null, null)
                    }
                } catch (e: IOException) {
                    // Logs the error and closes the activity rather than leaving an empty page
                    // open.
                    log.errorWithException(e, "Failed to read raw resource %s", resourceId)
                    finish()
                }
            }
            else -> finish()
        }
    }

    companion object {
        private val log = AppLog.TaggedLogger(ShowHtmlActivity::class.java)
    }
}
