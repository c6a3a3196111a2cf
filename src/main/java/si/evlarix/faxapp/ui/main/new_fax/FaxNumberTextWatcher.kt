/*
 * After each edit, copies the whole fax number field into the view model's faxNumber and saved
 * state, then notifies the widget's listener.
 */
package si.evlarix.faxapp.ui.main.new_fax

import android.text.Editable
import android.text.TextWatcher

class FaxNumberTextWatcher(val view: FaxNumberInputView) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val newValue = view.binding.faxNumInput.text.toString()
        view.viewModel?.let {
            it.faxNumber = newValue
            // Storing under "faxNumber" lets the number survive process recreation.
            it.savedStateHandle.set("faxNumber", newValue)
        }
        view.listener?.onFaxNumberChanged()
    }
}
