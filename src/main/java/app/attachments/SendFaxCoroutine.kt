package app.attachments

import androidx.lifecycle.LiveDataScope
import app.flow.AppPrefs
import app.platform.ApiResult
import java.io.IOException
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Emits exactly one sendFax result; a server that can't be reached gives a failed result.
 */
object SendFaxCoroutine {
    // Sends the fax and emits the server response
    fun sendFaxCoroutine(
        viewModel: NewFaxViewModel,
        faxData: MultipartBody.Part?,
        toNumber: RequestBody?,
        fileName: RequestBody?,
    ): suspend LiveDataScope<ApiResult<Any>>.() -> Unit = {
        val result = try {
            viewModel.api.sendFax(AppPrefs.authHeader, faxData, toNumber, fileName)
        } catch (e: IOException) {
            ApiResult<Any>(0, null)
        }
        emit(result)
    }
}
