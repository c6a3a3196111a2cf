/*
 * Builds a picker intent whose type comes from the launch input while the extra MIME types narrow
 * the choice, and turns the activity result into the picked Uri or null.
 */
package app.flow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.content.Context
import androidx.activity.result.contract.ActivityResultContract

// Picks content through ACTION_GET_CONTENT, limited to the given MIME types
class GetContentContract(
    val mimeTypes: Array<String>
) : ActivityResultContract<String, Uri?>() {
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input)
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }

    /**
     * Returning null means there is no shortcut result, so the picker is always launched.
     */
    override fun getSynchronousResult(context: Context, input: String):
            ActivityResultContract.SynchronousResult<Uri?>? =
        null

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // A cancelled pick and an OK result without data both yield null.
        return if (resultCode != Activity.RESULT_OK) null else intent?.data
    }
}
