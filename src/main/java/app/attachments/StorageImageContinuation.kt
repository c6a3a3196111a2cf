/*
 * Loads a chosen file through the view model, then refreshes the whole list, updates the send
 * button and scrolls to the last item.
 */
package app.attachments

import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import java.io.File

suspend fun NewFaxFragment.onImageFromStorageOpened(selectedFile: File) {
    viewModel.processPdfFromStorage(selectedFile)

    binding!!.apply {
        recyclerView.adapter?.notifyDataSetChanged()
        updateSendButtonState()
        recyclerView.scrollToPosition(((recyclerView.adapter?.itemCount) ?: 1) - 1)
    }
}
