package binding

import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout

/** Views of activity_web_view (the page row's binding is app.binding.WebViewBinding). */
class WebViewBinding(
    val root: ConstraintLayout,
    val backBtn: ImageView,
    val progressBar: ProgressBar,
    val webview: WebView,
)
