/*
 * Builds a coroutine block that only turns the fragment's progress overlay on; the block never
 * hides it again.
 */
package app.attachments

import kotlinx.coroutines.CoroutineScope
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

object FragmentExtensions {
    // Shows the progress overlay while a PDF is turned into pages
    fun loadVallaNor(fragment: NewFaxFragment): suspend CoroutineScope.() -> Unit = {
        fragment.setProgressVisible(true)
    }
}
