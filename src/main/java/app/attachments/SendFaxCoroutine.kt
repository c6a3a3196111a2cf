package app.attachments

import androidx.lifecycle.LiveDataScope
import app.flow.AppPrefs
import app.platform.ApiResult
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody as c0_2

/**
 * Emits exactly one sendFax result; a server that can't be reached gives a failed result.
 */
object SendFaxCoroutine {
    // Sends the fax and emits the server response
    fun sendFaxCoroutine(
        viewModel: NewFaxViewModel,
        faxData: MultipartBody.Part?,
        out: c0_2?,
        cover: c0_2?,
    ): suspend LiveDataScope<ApiResult<Any>>.() -> Unit = {
        val result = try {
            viewModel.api.sendFax(AppPrefs.authHeader, faxData, out, cover)
        } catch (e: IOException) {
            ApiResult<Any>(0, null)
        }
        emit(result)
    }
}
