/*
 * Builds a new fax from a list of document pages and a fax number. onCreateView inflates the
 * binding and gives the view model's pages to the list adapter, with the fragment as its listener
 * for deleting and zooming pages. onViewCreated then wires the hidden bottom sheet, the number
 * input and the buttons, and takes any document passed in through the arguments. A shared PDF is
 * copied into the cache on an IO thread and its path passed on, a resent PDF path is passed on
 * directly, and any other path goes to the crop screen through MainActivity's launcher. Removing
 * pages, one row or all at once, updates the list and recomputes whether sending is allowed.
 */
package si.evlarix.faxapp.ui.main.new_fax

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.attachments.AddedDocumentsAdapter
import app.attachments.DocumentActionListener
import app.attachments.NewFaxViewModel
import app.attachments.RemovePageCoroutine
import app.attachments.onViewCreated
import app.login.ClickHandler
import app.settings.ActionClickListener
import app.settings.NavigationClickListener
import app.ui.common.ButtonClickListener
import app.ui.common.BaseFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.FragmentNewFaxBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity

class NewFaxFragment : BaseFragment(), DocumentActionListener {
    /**
     * Non-null only from onCreateView until onDestroyView, so code that reaches it through
     * binding!! must run only while the view exists.
     */
    var binding: FragmentNewFaxBinding? = null
    /**
     * Scoped to this fragment, so the page list and fax number outlive a view being rebuilt.
     */
    val viewModel: NewFaxViewModel by viewModels()
    /**
     * Path handed to the crop screen, kept across recreation through onSaveInstanceState and
     * onCreate.
     */
    var pendingUri: String = ""
    private val scanPathStateKey = "NewFaxFragment_ScanPathState"
    /**
     * Set in onViewCreated from the bottom sheet's layout params, and reading it before then
     * throws.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // Reads back the path saved in onSaveInstanceState under the same key.
            pendingUri = savedInstanceState.getString(scanPathStateKey, "")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Shown because onCreateView calls setHasOptionsMenu(true), and its delete_all item is
        // handled in onOptionsItemSelected.
        inflater.inflate(R.menu.new_fax_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNewFaxBinding.bind(inflater.inflate(R.layout.fragment_new_fax, container, false))

        bindToolbar(binding!!.toolbar, getString(R.string.new_fax))

        setHasOptionsMenu(true)

        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter reads viewModel.pages directly and reports deletions and zoom requests back
        // through this fragment as its DocumentActionListener.
        binding!!.recyclerView.adapter = AddedDocumentsAdapter(viewModel.pages, binding!!.recyclerView, this)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutParams = binding!!.bottomSheet.bottomSheet.layoutParams
        // The bottom sheet must be a direct CoordinatorLayout child with a BottomSheetBehavior in
        // its layout params, or creating the view fails with IllegalArgumentException.
        bottomSheetBehavior = if (layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = layoutParams.behavior
            if (behavior is BottomSheetBehavior<*>) {
                behavior as BottomSheetBehavior<ConstraintLayout>
            } else {
                throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
            }
        } else {
            throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
        }

        if (bottomSheetBehavior != null) {
            // The pane starts hidden and is opened only by the FAB.
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
        }

        binding!!.bottomSheet.bottomSheet.setOnClickListener(NavigationClickListener(3, this))

        binding!!.bottomSheet.addPhotosBtn.setOnClickListener(ActionClickListener(3, this))

        // The camera's picture goes on to crop and adjust (documentScanLauncher).
        binding!!.bottomSheet.useCameraBtn.setOnClickListener(ClickHandler(7, this))

        // The listener comes first, so showing the view model's number also sets the send button.
        binding!!.faxNumberInput.setFaxNumberInputViewListener(FaxNumberListener(this))
        binding!!.faxNumberInput.viewModel = viewModel

        binding!!.addFaxFab.setOnClickListener(ButtonClickListener(6, this))

        arguments?.getString("MainActivity.OpenWithUri")?.let {
            // Only a path ending exactly in .pdf is copied as a document, and any other path is
            // cropped first.
            if (it.endsWith(".pdf")) {
                // The argument is taken once, so a new view does not add the document again. The
                // work is tied to the view, which shows the result.
                (requireActivity() as MainActivity).newFaxFragment?.arguments = null
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                    // Copy the shared document (a file path) into the cache
                    val newFile = withContext(Dispatchers.IO) {
                        // The copy is named from the current time in milliseconds, inside the
                        // app's cache directory.
                        val file = File(requireContext().cacheDir, "${System.currentTimeMillis()}.pdf")
                        copyUriToFile(file, Uri.fromFile(File(it)))
                        file
                    }

                    // Back on the main thread, the document's pages join the list.
                    onViewCreated(newFile.absolutePath)
                }
            } else {
                // Stored before launching, so the path survives if the fragment is recreated while
                // the crop screen is open.
                pendingUri = it
                // The crop result goes to MainActivity's documentScanLauncher, not to this
                // fragment.
                val intent = Intent(context, CropAndAdjustActivity::class.java)
                intent.putExtra("CropAndAdjust.ImageUri", pendingUri)
                (requireActivity() as MainActivity).documentScanLauncher.launch(intent)
                (requireActivity() as MainActivity).newFaxFragment?.arguments = null
            }
        }

        // A resend argument is handled separately from OpenWithUri and is also cleared, so it is
        // used once.
        arguments?.getString("MainActivity.ResendUri")?.let {
            (requireActivity() as MainActivity).newFaxFragment?.arguments = null
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The sent PDF is turned into pages; the file itself stays in sent faxes.
                onViewCreated(it)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view be collected, and code after this must not use
        // binding!!.
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true only for delete_all, marking it handled, and other items return false so
        // other handlers may take them.
        return when (item.itemId) {
            R.id.delete_all -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The page paths are cleared in the same main-thread turn as the adapter is
                    // told. The list is then redrawn in full because every row is gone.
                    withContext(Dispatchers.Main.immediate) {
                        viewModel.clearScanPaths()
                    }

                    binding!!.recyclerView.adapter?.notifyDataSetChanged()
                    updateSendButtonState()
                }
                true
            }
            else -> false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(scanPathStateKey, pendingUri)
        super.onSaveInstanceState(outState)
    }

    /**
     * Hides the keyboard first, then the sheet, and makes MainActivity's bottom navigation visible
     * again.
     */
    fun hideSendFaxPane() {
        hideKeyboard()
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            openNavigationBar()
        }
    }

    fun hideKeyboard() {
        // Only a focused view inside this fragment's view counts, and with no focus or no view
        // nothing happens.
        val currentFocus = view?.findFocus()
        if (currentFocus != null) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The focused view's window token names the window whose keyboard is closed.
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    private fun openNavigationBar() {
        (requireActivity() as MainActivity).binding.bottomNavigation.visibility = View.VISIBLE
    }

    fun updateSendButtonState() {
        // Sending needs at least one page and a non-blank number, so two pages with a number of
        // only spaces leave the button disabled, as does a missing adapter, which counts as zero.
        if ((binding!!.recyclerView.adapter?.itemCount ?: 0) > 0 && !viewModel.faxNumber.isBlank()) {
            binding!!.faxNumberInput.setSendButtonEnabled(true)
        } else {
            binding!!.faxNumberInput.setSendButtonEnabled(false)
        }
    }

    @Throws(IOException::class)
    fun copyUriToFile(destinationFile: File, uri: Uri) {
        // If the resolver returns null, the method returns without creating or writing the
        // destination file.
        val inputStream = requireContext().contentResolver.openInputStream(uri)

        if (inputStream != null) {
            val outputStream = FileOutputStream(destinationFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int

            try {
                // Copies in reads of at most 1024 bytes until read returns -1, so a 2500-byte
                // source might be written as 1024, 1024 and 452 bytes.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            } finally {
                // Both streams are closed even when a read or write throws, and the IOException
                // still reaches the caller.
                inputStream.close()
                outputStream.close()
            }
        }
    }

    fun setProgressVisible(visible: Boolean) {
        // requireActivity would throw once the fragment is detached, so a late call is ignored.
        if (!isAdded) {
            return
        }

        val mainActivity = requireActivity() as MainActivity

        if (visible) {
            mainActivity.binding.spinnerView.visibility = View.VISIBLE
        } else {
            // GONE, unlike INVISIBLE, also frees the spinner's layout space.
            mainActivity.binding.spinnerView.visibility = View.GONE
        }
    }

    override fun onDocumentDeleted(position: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The list entry is removed in the same main-thread turn as the adapter is told, so no
            // layout pass sees one without the other. Position must still index pages when this runs.
            withContext(Dispatchers.Main.immediate, RemovePageCoroutine.removePageCoroutine(position, viewModel))

            // The same position is passed to the adapter, so the rows after it shift up by one
            // without a full redraw.
            binding!!.recyclerView.adapter?.notifyItemRemoved(position)
            // Removing the last page disables sending here even if a number is entered.
            updateSendButtonState()
        }
    }

    override fun openZoomImage(bitmapLocation: String) {
        // The activity receives only the image location string, under
        // ZoomImageActivity.BitmapLocation.
        val intent = Intent(requireContext(), ZoomImageActivity::class.java)
        intent.putExtra("ZoomImageActivity.BitmapLocation", bitmapLocation)
        requireContext().startActivity(intent)
    }

}
