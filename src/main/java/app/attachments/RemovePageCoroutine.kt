package app.attachments

import java.io.File
import kotlinx.coroutines.CoroutineScope

object RemovePageCoroutine {
    // Removes the page at the given position and deletes its image file
    fun removePageCoroutine(
        position: Int,
        viewModel: NewFaxViewModel,
    ): suspend CoroutineScope.() -> Unit = removePage@{
        if (position < 0) {
            return@removePage
        }
        // Read the path before removeAt shifts later pages, then rewrite the stored list.
        val path: String = viewModel.pages[position]
        viewModel.pages.removeAt(position)
        File(path).delete()
        viewModel.savePages()
    }
}
