/*
 * Forwards a tapped preview's file path to adapterListener.openZoomImage.
 */
package app.attachments

class ImageClickListener(val adapter: AddedDocumentsAdapter): (String) -> Unit {
    override fun invoke(uri: String) {
        adapter.adapterListener.openZoomImage(uri)
    }
}
