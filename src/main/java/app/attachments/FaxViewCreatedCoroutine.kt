package app.attachments

import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

/**
 * Ordering: the preview is launched on the main thread first. The adapter refresh, send-button
 * update and the argument reset run only after processPdfFromStorage has returned.
 */
object FaxViewCreatedCoroutine {
    // Imports the picked PDF into the pages list and refreshes the new fax screen
    fun faxViewCreatedCoroutine(
        fullPath: String,
        fragment: NewFaxFragment,
    ): suspend CoroutineScope.() -> Unit = {
        fragment.lifecycleScope.launch(Dispatchers.Main, block = FragmentExtensions.loadVallaNor(fragment))
        val file: File = File(fullPath)
        fragment.viewModel.processPdfFromStorage(file)
        fragment.binding!!.recyclerView.adapter?.notifyDataSetChanged()
        fragment.updateSendButtonState()
        val componentActivity: MainActivity = fragment.requireActivity() as MainActivity
        componentActivity.newFaxFragment?.arguments = null
    }
}
