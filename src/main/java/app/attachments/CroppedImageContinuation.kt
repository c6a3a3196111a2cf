package app.attachments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

suspend fun NewFaxFragment.onCroppedImageReceived() {
    // Main.immediate: the page list changes in the same main-thread turn as the adapter is told,
    // so no layout pass sees one without the other.
    val pageNum: Int = withContext(
        Dispatchers.Main.immediate,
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
