package app.attachments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

suspend fun NewFaxFragment.onCroppedImageReceived() {
    val pageNum: Int = withContext(
        Dispatchers.IO,
        SaveCroppedImageCoroutine.saveCroppedImageCoroutine(viewModel, pendingUri),
    )

    binding!!.apply {
        // The returned pageNum is used both as the insert position and as the scroll target.
        recyclerView.adapter?.notifyItemInserted(pageNum)
        recyclerView.scrollToPosition(pageNum)

        // The path is reset only after the save step has consumed it.
        pendingUri = ""

        updateSendButtonState()
    }
}
