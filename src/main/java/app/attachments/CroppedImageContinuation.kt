package app.attachments

import s7.m0_2
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import t4.b_2

suspend fun NewFaxFragment.onCroppedImageReceived() {
    val pageNum: Int = b_2.v(
        m0_2.b,
        SaveCroppedImageCoroutine(viewModel, pdfFilePath, null),
    )

    binding!!.apply {
        // The returned pageNum is used both as the insert position and as the scroll target.
        recyclerView.adapter?.notifyItemInserted(pageNum)
        recyclerView.c0(pageNum)

        // The path is reset only after the save step has consumed it.
        pdfFilePath = ""

        updateSendButtonState()
    }
}
