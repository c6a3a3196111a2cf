/*
 * Builds a fax-number entry widget with a country selector, a number field, a contact picker and a
 * send button, whose child views are looked up by hand into a binding at construction. The chosen
 * country index and the number text live in an optional NewFaxViewModel. refreshCountry copies
 * both from the view model into the widgets and then notifies the listener; it runs at
 * construction, on each viewModel assignment and after each menu pick. Typing flows the other way
 * through FaxNumberTextWatcher, which writes the text back into the view model. Contact and send
 * clicks go to the listener, and the host sets the send button's state through
 * setSendButtonEnabled.
 */
package si.evlarix.faxapp.ui.main.new_fax

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.topapp.faxapp.R
import app.flow.CountryCodes
import com.topapp.faxapp.databinding.FaxNumberInputBinding
import si.evlarix.faxapp.ui.controls.FaxButton
import app.attachments.NewFaxViewModel

class FaxNumberInputView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Every callback goes through the nullable listener, so events raised before a listener is set
     * are dropped.
     */
    interface FaxNumberInputListener {
        /** Called after the fax number text changes or the shown country is refreshed. */
        fun onFaxNumberChanged()

        fun onPickContactClicked()

        /** Called when the user clicks the send button. */
        fun onSendClicked()
    }

    companion object {
        /**
         * Serves both as the fallback country index when there is no view model and as the zero
         * group, order and bounds origin in the menu calls.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Assigned once in init and read by FaxNumberTextWatcher, so it cannot be private.
     */
    lateinit var binding: FaxNumberInputBinding
    var listener: FaxNumberInputListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.fax_number_input_view, this, false)
        addView(view)

        // A required child view is missing from the layout
        fun missingView(id: Int): Nothing {
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // Each cast is to a nullable type, so an absent ID yields null and reaches missingView,
        // which throws with the resource name.
        val countryCodeText = view.findViewById<View>(R.id.countryCodeText) as TextView?
            ?: missingView(R.id.countryCodeText)
        val countryIcon = view.findViewById<View>(R.id.countryIcon) as ImageView?
            ?: missingView(R.id.countryIcon)
        val countryNameText = view.findViewById<View>(R.id.countryNameText) as TextView?
            ?: missingView(R.id.countryNameText)
        val faxNumInput = view.findViewById<View>(R.id.faxNumInput) as EditText?
            ?: missingView(R.id.faxNumInput)
        val layoutEdittextInput = view.findViewById<View>(R.id.layoutEdittextInput) as LinearLayout?
            ?: missingView(R.id.layoutEdittextInput)
        val layoutFaxNumInput = view.findViewById<View>(R.id.layout_fax_num_input) as RelativeLayout?
            ?: missingView(R.id.layout_fax_num_input)
        val pickContactIcon = view.findViewById<View>(R.id.pickContactIcon) as ImageView?
            ?: missingView(R.id.pickContactIcon)
        val sendBtn = view.findViewById<View>(R.id.send_btn) as FaxButton?
            ?: missingView(R.id.send_btn)

        // The inflated root is cast to ConstraintLayout, so any other root type throws here.
        binding = FaxNumberInputBinding(
            view as ConstraintLayout,
            countryCodeText,
            countryIcon,
            countryNameText,
            faxNumInput,
            layoutEdittextInput,
            layoutFaxNumInput,
            pickContactIcon,
            sendBtn
        )

        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Initial state
        binding.countryIcon.setOnClickListener { showCountryMenu() }
        binding.countryCodeText.setOnClickListener { showCountryMenu() }
        binding.faxNumInput.addTextChangedListener(FaxNumberTextWatcher(this))
        binding.pickContactIcon.setOnClickListener {
            listener?.onPickContactClicked()
        }

        // Send starts disabled and stays so until the host calls setSendButtonEnabled.
        setSendButtonEnabled(false)
        binding.sendBtn.setOnClickListener {
            listener?.onSendClicked()
        }
        // viewModel and listener are still null here, so this first pass shows the country at
        // DEFAULT_INDEX and clears the field to an empty string.
        refreshCountry()
    }

    /**
     * Only later assignments go through this setter; the null initializer writes the backing field
     * directly and does not refresh.
     */
    var viewModel: NewFaxViewModel? = null
        set(value) {
            field = value
            refreshCountry()
        }

    fun setFaxNumberInputViewListener(listener: FaxNumberInputListener) {
        this.listener = listener
    }

    fun showCountryMenu() {
        // Create menu
        val popup = PopupMenu(binding.root.context, binding.countryIcon)
        // Each item ID is the country's position in CountryCodes.countries, which the click
        // handler stores as the index.
        for ((i, country) in CountryCodes.countries.withIndex()) {
            val item = popup.menu.add(DEFAULT_INDEX, i, DEFAULT_INDEX, country.toString())
            item.icon = ContextCompat.getDrawable(
                context,
                resources.getIdentifier(country.iconName, "drawable", context.packageName)
            )

            //work around to set icons into the PopupMenu
            val icon = item.icon ?: ColorDrawable(Color.TRANSPARENT)
            // An ImageSpan draws its drawable within its bounds, so these are set to the icon's
            // intrinsic size.
            icon.setBounds(DEFAULT_INDEX, DEFAULT_INDEX, icon.intrinsicWidth, icon.intrinsicHeight)

            val imageSpan = ImageSpan(icon)

            // Prefix the title with spaces and draw the icon over one of them
            val text = "       " + item.title
            val titleWithIcon = SpannableStringBuilder(text)
            // The span covers index 1 to 2, the second of the seven spaces, so the icon sits after
            // one space and the rest pad it from the name.
            titleWithIcon.setSpan(imageSpan, 1, 2, 0)
            item.title = titleWithIcon

            // Remove the icon since we made our own version above
            item.icon = null
        }

        // Select item
        popup.setOnMenuItemClickListener { item ->
            viewModel?.countryCodeIndex = item.itemId
            // With no view model the pick is not stored, so the refresh redraws DEFAULT_INDEX and
            // the choice has no visible effect.
            refreshCountry()
            // Returns false, so the click is reported as not consumed.
            false
        }
        popup.show()
    }

    fun refreshCountry() {
        val currentCountryIndex = viewModel?.countryCodeIndex ?: DEFAULT_INDEX
        val country = CountryCodes.countries[currentCountryIndex]
        binding.countryIcon.setImageResource(
            resources.getIdentifier(country.iconName, "drawable", context.packageName)
        )
        binding.countryCodeText.text = country.code
        binding.countryNameText.text = country.name

        // A missing view model or number clears the field.
        val newText = viewModel?.faxNumber ?: ""
        // When the texts differ, setText fires FaxNumberTextWatcher, which writes the same text
        // back and notifies the listener, so the listener hears twice.
        if (binding.faxNumInput.text.toString() != newText) {
            // Setting text will call listener; check if numbers are different first
            binding.faxNumInput.setText(newText)
        }

        // Fires on every refresh, even when the text did not change.
        listener?.onFaxNumberChanged()
    }

    /**
     * The text colour follows the state: white when enabled, gray when disabled, while isEnabled
     * alone decides whether clicks are accepted.
     */
    fun setSendButtonEnabled(enabled: Boolean) {
        binding.sendBtn.isEnabled = enabled

        if (enabled) {
            val color = ContextCompat.getColor(context, R.color.white)
            binding.sendBtn.setTextColor(color)
        }
        else {
            val color = ContextCompat.getColor(context, R.color.gray_disabled_text)
            binding.sendBtn.setTextColor(color)
        }
    }
}
