/*
 * Shows a sent fax's PDF as images. It reads the PDF location from its launch intent and sets up a
 * toolbar with back navigation and a share menu. It then shows the progress bar and starts
 * convertPdfToImagesCoroutine on the main dispatcher.
 */
package si.evlarix.faxapp.ui.main.sent_faxes

import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.callbacks2.CallbackDispatcher
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.ActivityVallaNorBinding
import app.vallanor.convertPdfToImagesCoroutine
import vallanor.VallaNorViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.login.ClickHandler

class VallaNorActivity : AppCompatActivity() {

    companion object {

        const val DEFAULT_STATE = 0

    }

    val viewModel: VallaNorViewModel by viewModels()
    lateinit var binding: ActivityVallaNorBinding
    lateinit var pdfFileUri: String

    override fun onCreate(bundle: Bundle?) {

        super.onCreate(bundle)
        binding = ActivityVallaNorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The intent must carry the extra "VallaNorActivity.FaxLocation". Without it onCreate
        // throws, and the activity cannot start.
        pdfFileUri =
            intent.getStringExtra("VallaNorActivity.FaxLocation")
                ?: throw Exception("No file location, no worky")

        binding.toolbar.setNavigationIcon(R.drawable.ic_back_white)
        binding.toolbar.setNavigationOnClickListener(ClickHandler(8, this)
            )
        // The share menu is inflated into the toolbar here and again into the options menu in
        // onCreateOptionsMenu. Taps on the toolbar items go to CallbackDispatcher, built with 8
        // and this activity.
        binding.toolbar.inflateMenu(R.menu.share_menu)
        binding.toolbar.setOnMenuItemClickListener(
            CallbackDispatcher(8, this))

        binding.progressBar.visibility = View.VISIBLE
        // lifecycleScope cancels the conversion if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) { convertPdfToImagesCoroutine(pdfFileUri) }
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.share_menu, menu)
        return true
    }

}
