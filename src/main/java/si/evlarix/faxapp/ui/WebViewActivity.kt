/*
 * Shows a web page in a WebView for the URL passed in the "WebViewActivity.Url" extra, with a back
 * button and a progress bar that is hidden once the page finishes loading. The layout is inflated
 * and its three views are looked up by hand into WebViewBinding. onCreate throws if any of the
 * views is missing or no URL is given.
 */
package si.evlarix.faxapp.ui

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout

import app.ui.common.BaseActivity
import app.ui.common.ButtonClickListener

import com.topapp.faxapp.R

import binding.WebViewBinding

class WebViewActivity : BaseActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }
    private lateinit var binding: WebViewBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(R.layout.activity_web_view, null, false)
        // Tracks which view is looked up, for the error message if it is missing
        var missingId = R.id.back_btn
        // Lookups run in the order back_btn, progress_bar, webview, and missingId is updated
        // before each one. For example, if back_btn is found but progress_bar is not, the
        // exception names progress_bar.
        val backBtn = rootView.findViewById<View>(R.id.back_btn) as ImageView?
        if (backBtn != null) {
            missingId = R.id.progress_bar
            val progressBar = rootView.findViewById<View>(R.id.progress_bar) as ProgressBar?
            if (progressBar != null) {
                missingId = R.id.webview
                val webview = rootView.findViewById<View>(R.id.webview) as WebView?
                if (webview != null) {
                    // The root view must be a ConstraintLayout or this cast throws.
                    val layout = rootView as ConstraintLayout
                    binding = WebViewBinding(layout, backBtn, progressBar, webview)
                    setContentView(layout)
                    val url = intent.getStringExtra("WebViewActivity.Url") ?: throw Exception("Can't open WebViewActivity with no URL")
                    binding.webview.webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            binding.progressBar.visibility = View.GONE
                        }
                    }
                    // The bar stays visible from the moment loading starts until onPageFinished
                    // hides it.
                    binding.progressBar.visibility = View.VISIBLE
                    binding.webview.loadUrl(url)

                    binding.backBtn.setOnClickListener(
                        ButtonClickListener(DEFAULT_VALUE, this)
                    )
                    return
                }
            }
        }
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
