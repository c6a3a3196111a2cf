package app.attachments

import androidx.lifecycle.LiveDataScope
import app.flow.AppPrefs
import app.platform.ApiResult
import okhttp3.MultipartBody
import okhttp3.RequestBody as c0_2

/**
 * Emits exactly one sendFax result; an exception from sendFax propagates and nothing is emitted.
 */
object SendFaxCoroutine {
    // Sends the fax and emits the server response
    fun sendFaxCoroutine(
        viewModel: NewFaxViewModel,
        faxData: MultipartBody.Part?,
        out: c0_2?,
        cover: c0_2?,
    ): suspend LiveDataScope<ApiResult<Any>>.() -> Unit = {
        val result = viewModel.api.sendFax(AppPrefs.authHeader, faxData, out, cover)
        emit(result)
    }
}
