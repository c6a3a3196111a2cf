package app.attachments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

suspend fun NewFaxFragment.clearAllInputData() {
    pendingUri = ""

    // The view model data is cleared first, in the same main-thread turn as the refresh below,
    // so no layout pass sees an emptied list before the adapter is told.
    withContext(
        Dispatchers.Main.immediate,
        ClearAllInputDataCoroutine.clearAllInputDataCoroutine(viewModel),
    )

    binding!!.apply {
        faxNumberInput.refreshCountry()
        // A full refresh is used because any number of pages may have been removed.
        recyclerView.adapter?.notifyDataSetChanged()
        updateSendButtonState()
    }
}
