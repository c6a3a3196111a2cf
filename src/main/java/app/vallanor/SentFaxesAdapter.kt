/*
 * Binds a list of fax history entries to RecyclerView rows. onCreateViewHolder builds a title or
 * fax holder from the view type, but getItemViewType reports the fax type for every position. Each
 * fax row turns its entry's timestamp, status and page count into display text and colour. Resend
 * and details taps go to OnFaxClickListener with the row's adapter position, but only when the
 * fax's file is found in the sent faxes directory. The row icon is a stored JPEG thumbnail, or a
 * placeholder if there is none.
 */
package app.vallanor

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.HolderSentFaxBinding
import com.topapp.faxapp.databinding.HolderTitleBinding
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone
import si.evlarix.api.models.responses.FaxStatus
import si.evlarix.api.models.responses.HistoryResponse
import si.evlarix.faxapp.FaxAppApplication

/**
 * Click callbacks report adapter positions, which index into this same dataSet.
 */
class SentFaxesAdapter(
    private val dataSet: ArrayList<HistoryResponse>,
    private val onClickListener: OnFaxClickListener,
) : RecyclerView.Adapter<SentFaxesAdapter.BaseViewHolder>() {
    /**
     * These view type ids are matched in onCreateViewHolder, and any other id makes it throw.
     */
    private val titleViewType: Int = 1
    private val faxViewType: Int = 2

    /**
     * Both callbacks receive the adapter position of the tapped row, read at tap time.
     */
    interface OnFaxClickListener {
        fun onResend(position: Int)
        fun onDetails(position: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder {
        return when (viewType) {
            titleViewType -> {
                val binding = HolderTitleBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                TitleHolder(binding)
            }

            faxViewType -> {
                val binding = HolderSentFaxBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                // The lambdas forward holder taps to the listener, so holders reach the listener
                // only through these functions.
                SentFaxHolder(
                    binding = binding,
                    onResendClick = { onClickListener.onResend(it) },
                    onDetailsClick = { onClickListener.onDetails(it) }
                )
            }

            else -> {
                // Reached only for a view type other than the two ids above.
                throw Exception("Whoopsie, SentFaxesAdapter viewType not implemented")
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int
    ) {
        holder.bind(dataSet[position])
    }

    /**
     * Every position reports the fax type, so this adapter only creates SentFaxHolder rows.
     */
    override fun getItemViewType(position: Int): Int {
        return faxViewType
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Both holder kinds need a ConstraintLayout root and a bind method that takes one history
     * entry.
     */
    abstract class BaseViewHolder(layout: ConstraintLayout) :
        RecyclerView.ViewHolder(layout) {
        abstract fun bind(sentFax: HistoryResponse)
    }

    class TitleHolder(binding: HolderTitleBinding) : BaseViewHolder(binding.root) {
        /**
         * Leaves the inflated title layout as it is, whatever the entry.
         */
        override fun bind(sentFax: HistoryResponse) {
        }
    }

    class SentFaxHolder(
        private val binding: HolderSentFaxBinding,
        val onResendClick: (index: Int) -> Unit,
        val onDetailsClick: (index: Int) -> Unit
    ) :
        BaseViewHolder(binding.root) {
        @SuppressLint("SimpleDateFormat")
        override fun bind(sentFax: HistoryResponse) {
            // Parses created_at as UTC with milliseconds and a literal Z. It is then reformatted
            // in the device's default time zone as day/month/year, then 'at', then 24-hour time. A
            // value that fails to parse is shown unchanged.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val outputString = "dd/MM/yyyy 'at' HH:mm"
            val outputFormat = SimpleDateFormat(outputString)
            val outputText = try {
                outputFormat.format(inputFormat.parse(sentFax.created_at))
            } catch (e: ParseException) {
                sentFax.created_at
            }

            binding.documentDate.text = outputText
            binding.documentNumber.text = sentFax.to_number

            // The status sets both the text colour and the wording: green for sent, red for
            // failed, and yellow for pending or outbox.
            when (sentFax.status) {
                FaxStatus.SENT -> {
                    binding.statusText.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.green
                        )
                    )
                    // A null page count uses the generic string, and exactly 1 uses the singular
                    // string. Any other count, including 0, is passed into the plural format
                    // string.
                    if (sentFax.num_of_pages == null) {
                        binding.statusText.text = binding.root.context.getString(R.string.sent)
                    } else if (sentFax.num_of_pages == 1) {
                        binding.statusText.text = binding.root.context.getString(R.string.sent_one)
                    } else {
                        binding.statusText.text = binding.root.context.getString(
                            R.string.sent_more,
                            sentFax.num_of_pages
                        )
                    }
                }

                FaxStatus.FAILED -> {
                    binding.statusText.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.red
                        )
                    )
                    binding.statusText.text =
                        binding.root.context.getString(R.string.not_delivered)
                }

                // PENDING and OUTBOX produce the same colour and the same delivering texts.
                FaxStatus.PENDING -> {
                    binding.statusText.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.yellow
                        )
                    )
                    if (sentFax.num_of_pages == null) {
                        binding.statusText.text =
                            binding.root.context.getString(R.string.delivering)
                    } else if (sentFax.num_of_pages == 1) {
                        binding.statusText.text =
                            binding.root.context.getString(R.string.delivering_one)
                    } else {
                        binding.statusText.text = binding.root.context.getString(
                            R.string.delivering_more,
                            sentFax.num_of_pages
                        )
                    }
                }

                FaxStatus.OUTBOX -> {
                    binding.statusText.setTextColor(
                        ContextCompat.getColor(
                            binding.root.context,
                            R.color.yellow
                        )
                    )
                    if (sentFax.num_of_pages == null) {
                        binding.statusText.text =
                            binding.root.context.getString(R.string.delivering)
                    } else if (sentFax.num_of_pages == 1) {
                        binding.statusText.text =
                            binding.root.context.getString(R.string.delivering_one)
                    } else {
                        binding.statusText.text = binding.root.context.getString(
                            R.string.delivering_more,
                            sentFax.num_of_pages
                        )
                    }
                }

                // For a null status, or any status not listed, this bind leaves the status text
                // and colour unchanged.
                null -> {
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ic_status_failed
                    )
                }

                else -> {
                }
            }

            // totalSpace is 0 when the file does not exist
            val fileExists = if (sentFax.filename != null) {
                // Looks for the fax document under the sent faxes directory by its stored
                // filename. A null filename counts as missing.
                val file = File(
                    FaxAppApplication.getSentFaxesDir(), sentFax.filename
                )

                file.totalSpace > 0
            } else {
                false
            }

            // Resend and row taps work only when that file is found. Otherwise both listeners are
            // replaced, so a recycled holder does not keep handlers from its previous entry.
            if (fileExists) {
                binding.sendAgainBtn.visibility = View.VISIBLE
                // adapterPosition is read when the view is tapped, not when it is bound, so it
                // follows later moves. It is RecyclerView.NO_POSITION if the row has already been
                // removed.
                binding.sendAgainBtn.setOnClickListener { onResendClick(adapterPosition) }
                binding.root.setOnClickListener { onDetailsClick(adapterPosition) }
            } else {
                binding.sendAgainBtn.visibility = View.GONE
                binding.sendAgainBtn.setOnClickListener(NoOpClickListener())
                binding.root.setOnClickListener(NoOpClickListener())
            }


            val filename = sentFax.filename
            val thumbnailFile = if (filename != null) {
                // The thumbnails folder lives under the app's files directory and is created on
                // first need during a bind.
                val thumbnailsDir = File(FaxAppApplication.getInstance().filesDir, "thumbnails").apply {
                    if (!exists()) mkdirs()
                }
                // The thumbnail name swaps a trailing .pdf for .jpg, so fax.pdf becomes fax.jpg. A
                // name without that suffix only gains .jpg, so doc.tiff becomes doc.tiff.jpg.
                val thumbnailFileName = filename.removeSuffix(".pdf") + ".jpg"
                val thumbnail = File(thumbnailsDir, thumbnailFileName)
                // Uses the same totalSpace test as above, so a missing thumbnail gives null and
                // the placeholder is used.
                thumbnail.takeIf { it.totalSpace > 0 }
            } else {
                null
            }


            if (thumbnailFile != null) {
                // The thumbnail is decoded on the UI thread during bind. If decoding fails, the
                // icon is cleared rather than set to the placeholder.
                binding.documentIcon.setImageBitmap(BitmapFactory.decodeFile(thumbnailFile.absolutePath))
            } else {
                binding.documentIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.fax_placeholder_icon
                    )
                )
            }

        }

        companion object {
            const val DEFAULT_INDEX = 0
        }
    }
}
