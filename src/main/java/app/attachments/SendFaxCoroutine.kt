package app.attachments

import androidx.lifecycle.LiveDataScope
import app.flow.AppPrefs
import app.platform.ApiResult
import c8.c0_2
import c8.v

/**
 * Emits exactly one sendFax result; an exception from sendFax propagates and nothing is emitted.
 */
object SendFaxCoroutine {
    // Sends the fax and emits the server response
    fun sendFaxCoroutine(
        viewModel: NewFaxViewModel,
        faxData: v.c_2?,
        out: c0_2?,
        cover: c0_2?,
    ): suspend LiveDataScope<ApiResult<Any>>.() -> Unit = {
        val result = viewModel.api.sendFax(AppPrefs.getUserId(), faxData, out, cover)
        emit(result)
    }
}
