package app.attachments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ClearAllInputDataCoroutine {
    /**
     * Clearing, on the caller's main thread, finishes before the fields reset. The saved state is
     * reset too, so recreation starts empty.
     */
    fun clearAllInputDataCoroutine(
        viewModel: NewFaxViewModel,
    ): suspend CoroutineScope.() -> Unit = {
        withContext(Dispatchers.Main.immediate, clearInputsBlock(viewModel))
        viewModel.countryCodeIndex = 0
        viewModel.faxNumber = ""
        viewModel.savedStateHandle["countryCodeIndex"] = 0
        viewModel.savedStateHandle["faxNumber"] = viewModel.faxNumber
    }

    /** Removes the sent fax's pages from the page list. */
    private fun clearInputsBlock(viewModel: NewFaxViewModel): suspend CoroutineScope.() -> Unit = {
        viewModel.clearScanPaths()
    }
}
