/*
 * Styles a text view as a button from the faxButtonStyle XML attribute. Every instance gets
 * centered bold text, and styles 1–4 add text color, background, all-caps and padding. The
 * constructor needs an AttributeSet, so the attribute is read once during init and the typed array
 * is recycled afterwards.
 */
package si.evlarix.faxapp.ui.controls

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.topapp.faxapp.R

import androidx.core.content.ContextCompat

class FaxButton(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {
    init {
        setupButtonStyle(attrs)
    }
    private fun setupButtonStyle(attrs: AttributeSet) {
        gravity = Gravity.CENTER
        typeface = Typeface.DEFAULT_BOLD
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaxButton)
        // faxButtonStyle picks the style. The default 0, or any value outside 1–4, leaves only
        // centered bold text with no background.
        when (typedArray.getInteger(R.styleable.FaxButton_faxButtonStyle, 0)) {
            1 -> {
                setTextColor(ContextCompat.getColor(context, R.color.white))
                background = ContextCompat.getDrawable(context, R.drawable.fax_button_filled_selector)
                applyCommonStyle()
            }
            2 -> {
                setTextColor(ContextCompat.getColor(context, R.color.black))
                background = ContextCompat.getDrawable(context, R.drawable.fax_button_empty_bg)
                applyCommonStyle()
            }
            3 -> {
                setTextColor(ContextCompat.getColor(context, R.color.black))
                background = ContextCompat.getDrawable(context, R.drawable.fax_button_empty_bg);
                isAllCaps = false
                // This converts dp to px, truncated by toInt: at density 1.5, 5 × 1.5 = 7.5 gives
                // 7 px on every side.
                val smallPadding = (5 * context.resources.displayMetrics.density).toInt()
                setPadding(smallPadding, smallPadding, smallPadding, smallPadding)
            }
            4 -> {
                setTextColor(ContextCompat.getColor(context, R.color.white))
                background = ContextCompat.getDrawable(context, R.drawable.fax_button_filled_rounded_bg)
                // Adds the ic_add icon to the left of the text, 4 dp away from it.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add, 0, 0, 0);
                compoundDrawablePadding = (4 * context.resources.displayMetrics.density).toInt()
                isAllCaps = true
                // At density 2.0 this gives 20 px top and bottom and 40 px left and right.
                val verticalPadding = (10 * context.resources.displayMetrics.density).toInt()
                val horizontalPadding = (20 * context.resources.displayMetrics.density).toInt()
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            }
        }
        // Recycled only after the when has read the attribute, because the array must not be used
        // after this call.
        typedArray.recycle()
    }

    /**
     * Shared by styles 1 and 2: all caps with 10 dp vertical padding and no horizontal padding.
     * Any padding set before this call is replaced.
     */
    fun applyCommonStyle() {
        isAllCaps = true
        val verticalPadding = (10 * context.resources.displayMetrics.density).toInt()
        setPadding(0, verticalPadding, 0, verticalPadding)
    }
}
