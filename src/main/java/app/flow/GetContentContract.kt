package app.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity

// Picks content through ACTION_GET_CONTENT, limited to the given MIME types
class GetContentContract(
    val mimeTypes: Array<String>
) : d.a_2<String, Uri?>() {
    /**
     * input sets the primary type, and EXTRA_MIME_TYPES restricts the picker to mimeTypes.
     */
    override fun a(context: ComponentActivity, input: String): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }

    override fun b(context: ComponentActivity, input: String):
            d.a_2.a_3<Uri?>? =
        null

    /**
     * A result code other than RESULT_OK gives null, as does a result intent with no data URI.
     */
    override fun c(intent: Intent?, resultCode: Int): Uri? {
        return if (resultCode != Activity.RESULT_OK) null else intent?.data
    }
}
