/*
 * Forwards a delete request's item position to the adapter's DocumentActionListener.
 */
package app.attachments

class DeleteListener(val adapter: AddedDocumentsAdapter): (Int) -> Unit {
    override fun invoke(position: Int) {
        adapter.adapterListener.onDocumentDeleted(position)
    }
}
