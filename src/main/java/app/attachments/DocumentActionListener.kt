/*
 * Both calls identify a page, either by its list position or by its stored image location.
 */
package app.attachments

/** What a page row of AddedDocumentsAdapter asks of its screen. */
interface DocumentActionListener {
    fun onDocumentDeleted(position: Int)

    fun openZoomImage(bitmapLocation: String)
}
