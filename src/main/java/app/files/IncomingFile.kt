/*
 * Turns the URI that an opening or sharing intent carries into a local path. A file URI passes
 * through after a permission check. Any other URI is read through the content resolver and copied
 * into the app cache. Missing access in either branch surfaces as the same FlowException.
 */
package app.files

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.ContextCompat
import flow.FlowException
import java.io.File

/**
 * Resolves the image or PDF that a VIEW or SEND [intent] hands to the app to a file path the app
 * can read: a file URI gives its path, content is copied into the cache under its display name.
 * Returns null when the intent carries no URI. Throws [FlowException] when reading needs the
 * storage permission, and CursorIndexOutOfBoundsException when the provider lists nothing for
 * the URI.
 */
fun resolveIncomingUri(activity: Activity, intent: Intent): String? {
    // A VIEW intent carries the URI as data and a SEND intent carries it as the EXTRA_STREAM
    // extra; any other action yields null before any check runs.
    val uri: Uri = when (intent.action) {
        Intent.ACTION_VIEW -> intent.data
        Intent.ACTION_SEND -> intent.getParcelableExtra(Intent.EXTRA_STREAM)
        else -> null
    } ?: return null
    if (uri.scheme == ContentResolver.SCHEME_FILE) {
        // The path is returned only while the permission is granted, so the caller does not get a
        // path it cannot open for want of it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) throw FlowException()
        return uri.path
    }
    try {
        // A null cursor from the provider ends in a NullPointerException here rather than in a
        // null result.
        val name = activity.contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!
            .use { cursor ->
                cursor.moveToFirst()
                cursor.getString(0)
            }
        // Only the last segment of the display name is kept, e.g. "docs/scan.pdf" becomes
        // cacheDir/scan.pdf; a cached file with the same name is overwritten.
        val file = File(activity.cacheDir, File(name).name)
        activity.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file.absolutePath
    } catch (e: SecurityException) {
        throw FlowException()
    }
}
