/*
 * Loads the PDF whose path arrives as an argument, refreshes the whole list and the send button,
 * then sets the arguments of MainActivity's newFaxFragment to null.
 */
package app.attachments

import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import java.io.File

suspend fun NewFaxFragment.onViewCreated(pdfFilePathArg: String) {
    val selectedFile = File(pdfFilePathArg)

    viewModel.processPdfFromStorage(selectedFile)

    binding!!.apply {
        recyclerView.adapter?.notifyDataSetChanged()
        updateSendButtonState()

        (requireActivity() as MainActivity).newFaxFragment?.arguments = null
    }
}
