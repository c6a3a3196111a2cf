package app.attachments

import s7.m0_2
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import t4.b_2

suspend fun NewFaxFragment.clearAllInputData() {
    pdfFilePath = ""

    // The view model data is cleared first, so the refresh below redraws an emptied list.
    b_2.v(
        m0_2.b,
        ClearAllInputDataCoroutine(viewModel, null),
    )

    binding!!.apply {
        faxNumberInput.refreshCountry()
        // A full refresh is used because any number of pages may have been removed.
        recyclerView.adapter?.notifyDataSetChanged()
        updateSendButtonState()
    }
}
