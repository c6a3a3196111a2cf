/*
 * Shows each file path in dataSet as a page preview in a RecyclerView. onCreateViewHolder inflates
 * the item layout, binds its three child views by hand and gives the ViewHolder two callbacks that
 * forward to adapterListener: DeleteListener takes a position and ImageClickListener takes a path.
 * onBindViewHolder decodes the file at the bound position into the preview, attaches click
 * handlers and sizes the card from the RecyclerView's current height and width.
 */
package app.attachments

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.login.ClickHandler as DispatchingClickListener
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.HolderAddedDocumentBinding
import kotlin.math.min

class AddedDocumentsAdapter(
    val dataSet: ArrayList<String>,
    val recyclerView: RecyclerView,
    val adapterListener: DocumentActionListener

): RecyclerView.Adapter<AddedDocumentsAdapter.ViewHolder>() {

    /**
     * Returned by getItemViewType for every position, so all items share one holder pool.
     */
    val viewType: Int = 1

    class ViewHolder(val binding: HolderAddedDocumentBinding, val onDeleteClick: (Int) -> Unit, val onImageClick: (String) -> Unit) : RecyclerView.ViewHolder(binding.root) {
        fun currentPosition() = bindingAdapterPosition

        companion object {
            const val DEFAULT_TYPE = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // New listener objects are made per holder; they keep only the adapter and read
        // adapterListener when invoked.
        val deleteClickListener = DeleteListener(this)
        val imageClickListener = ImageClickListener(this)
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.holder_added_document, parent, false)

        // Look up the required child views, remembering which one is missing
        var missingId = R.id.delete_btn
        val deleteButton = itemView.findViewById<View>(R.id.delete_btn) as FrameLayout?
        if (deleteButton != null) {
            missingId = R.id.fax_page_preview
            val previewImage = itemView.findViewById<View>(R.id.fax_page_preview) as ImageView?
            if (previewImage != null) {
                missingId = R.id.main_container
                val container = itemView.findViewById<View>(R.id.main_container) as ConstraintLayout?
                if (container != null) {
                    val binding = HolderAddedDocumentBinding(itemView as FrameLayout, deleteButton, previewImage, container)
                    return ViewHolder(binding, deleteClickListener, imageClickListener)
                }
            }
        }
        // Views are checked in the order delete, preview, container, so missingId names the first
        // one not found.
        val resourceName = itemView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Read on each bind; before the RecyclerView is laid out both are 0, which makes the
        // container 0 pixels high.
        val containerHeight = recyclerView.height
        val containerWidth = recyclerView.width
        val path = dataSet[position]

        val binding = holder.binding

        // Set click listeners
        binding.deleteButton.setOnClickListener(DispatchingClickListener(6, holder))
        // Kind 0 makes ClickHandler call holder.onImageClick with the path captured here, which
        // ImageClickListener passes to openZoomImage.
        binding.previewImage.setOnClickListener(ClickHandler(holder, 0 /*image*/, path))

        binding.previewImage.setImageBitmap(BitmapFactory.decodeFile(path))

        // Set container size to maintain aspect ratio based on height
        val desiredHeight = containerHeight - (containerHeight * 0.25).toInt()
        val params = binding.container.layoutParams
        params.height = desiredHeight
        // Width is the height divided by 1.4, truncated and capped at the RecyclerView width: an
        // 800-pixel-high list gives height 600 and width min(428, width).
        params.width = min((params.height / 1.4).toInt(), containerWidth)
        binding.container.layoutParams = params
    }

    override fun getItemViewType(position: Int): Int = viewType

    override fun getItemCount() = dataSet.size
}
