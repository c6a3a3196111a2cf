/*
 * Adds the page before savePages runs, so the saved list includes it; with two pages stored before
 * the call, the block returns 2.
 */
package app.attachments

import kotlinx.coroutines.CoroutineScope

object SaveCroppedImageCoroutine {
    // Appends the cropped image to the pages, stores them and gives the new page's index
    fun saveCroppedImageCoroutine(
        viewModel: NewFaxViewModel,
        imagePath: String,
    ): suspend CoroutineScope.() -> Int = {
        viewModel.pages.add(imagePath)
        viewModel.savePages()
        viewModel.pages.size - 1
    }
}
