/*
 * Shows a fixed list of image file paths as rows in a RecyclerView. Each file is decoded into a
 * bitmap when its row is bound, and the row count is the list size.
 */
package app.vallanor

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.topapp.faxapp.databinding.HolderVallaNorBinding

class PreviewAdapter(
    private val dataset: List<String>
) : RecyclerView.Adapter<PreviewAdapter.PreviewHolder>() {

    class PreviewHolder(val binding: HolderVallaNorBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: PreviewHolder, position: Int) {
        val bitmapLocation = dataset[position]
        /**
         * Decoding runs on the UI thread at full resolution on every bind. A file that cannot be
         * decoded gives null, and the row then shows no image.
         */
        val bitmap = BitmapFactory.decodeFile(bitmapLocation)

        /**
         * The holder's root view is the image view itself.
         */
        holder.binding.root.setImageBitmap(bitmap)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PreviewHolder {
        val binding = HolderVallaNorBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return PreviewHolder(binding)
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

}
