/*
 * Renders the PDF at filePath into page images off the main thread, then lists them in the
 * activity's recycler view and hides the progress bar.
 */
package app.vallanor

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import si.evlarix.faxapp.ui.main.sent_faxes.VallaNorActivity

suspend fun VallaNorActivity.convertPdfToImagesCoroutine(filePath: String) {
    val file = File(filePath)

    // Rendering and file writes run on the IO dispatcher, and execution then returns to the
    // caller's context, so the view updates below need a main-thread caller.
    val imagePaths = withContext(Dispatchers.IO) {
        renderPdfToImages(file)
    }

    val adapter = PreviewAdapter(imagePaths)
    binding.recyclerView.adapter = adapter
    binding.recyclerView.layoutManager = LinearLayoutManager(this)
    adapter.notifyDataSetChanged()

    binding.progressBar.visibility = View.GONE
}
