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

/**
 * Host fragment for a new fax: pages listed in viewModel.pages, fax numbers entered in
 * faxNumberInputView, and a bottom sheet offering ways to add pages.
 */
class NewFaxFragment : BaseFragment(), DocumentActionListener {
    private var binding: FragmentNewFaxBinding? = null
    private val viewModel: NewFaxViewModel by viewModels()
    /**
     * Image URI handed to CropAndAdjustActivity; it is saved in onSaveInstanceState and restored
     * in onCreate, so it outlives recreation. Empty means none.
     */
    private var pendingUri: String = ""
    private val scanPathStateKey = "NewFaxFragment_ScanPathState"
    private var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            pendingUri = savedInstanceState.getString(scanPathStateKey, "")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.new_fax_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNewFaxBinding.bind(inflater.inflate(R.layout.fragment_new_fax, container, false))

        setToolbar(binding!!.toolbar, getString(R.string.new_fax))

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true)

        binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.adapter = AddedDocumentsAdapter(viewModel.pages, binding!!.recyclerView, this)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val layoutParams = binding!!.bottomSheet.bottomSheet.layoutParams
        // The bottom sheet must be a direct child of a CoordinatorLayout with a
        // BottomSheetBehavior; any other layout fails here with IllegalArgumentException.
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
            // The pane starts hidden and is opened only by the FAB or by adding a fax number.
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
        }

        binding!!.bottomSheet.bottomSheet.setOnClickListener {
            hideSendFaxPane()
        }

        binding!!.bottomSheet.addPhotosBtn.setOnClickListener {
            hideSendFaxPane()
            binding?.addFaxFab?.performClick()
        }

        binding!!.bottomSheet.useCameraBtn.setOnClickListener {
            hideSendFaxPane()

            val intent = Intent(requireContext(), CropAndAdjustActivity::class.java)
            (requireActivity() as MainActivity).documentScanLauncher.launch(intent)
        }

        binding!!.faxNumberInputView.setViewModel(viewModel)
        binding!!.faxNumberInputView.setFaxNumberInputViewListener(object: OnFaxNumberSelectedListener {
            override fun onFaxNumberAdded() {
                showSendFaxPane()
            }

            override fun onFaxNumberRemoved() {
                updateSendButtonState()
            }

            override fun onSendFax(faxNumbers: List<String>) {
                hideKeyboard()
            }

        })

        binding!!.addFaxFab.setOnClickListener {
            showSendFaxPane()
        }

        // Only a name ending in ".pdf" is treated as a document. Anything else is taken to be an
        // image and goes through cropping first.
        arguments?.getString("MainActivity.OpenWithUri")?.let {
            if (it.endsWith(".pdf")) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Copy the shared document into the cache so it can be listed as a page
                    val newFile = withContext(Dispatchers.IO) {
                        // A millisecond timestamp as the file name keeps separate shared PDFs from
                        // overwriting each other in the cache.
                        val file = File(requireContext().cacheDir, "${System.currentTimeMillis()}.pdf")
                        copyUriToFile(file, Uri.parse(it))
                        file
                    }

                    // Back on the main thread, the page list and adapter are changed together.
                    viewModel.pages.add(newFile.absolutePath)
                    binding!!.recyclerView.adapter?.notifyDataSetChanged()
                    updateSendButtonState()
                }
            } else {
                pendingUri = it
                val intent = Intent(context, CropAndAdjustActivity::class.java)
                intent.putExtra("CropAndAdjust.ImageUri", pendingUri)
                (requireActivity() as MainActivity).documentScanLauncher.launch(intent)
                (requireActivity() as MainActivity).activeFragment?.arguments = null
            }
        }

        arguments?.getString("MainActivity.ResendUri")?.let {
            lifecycleScope.launch(Dispatchers.Main) {
                // The resend path is added as given, without being copied into the cache.
                viewModel.pages.add(it)
                binding!!.recyclerView.adapter?.notifyDataSetChanged()
                updateSendButtonState()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.delete_all -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    // Clearing the page paths runs off the main thread. The list is then redrawn
                    // in full because every row is gone.
                    withContext(Dispatchers.IO) {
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
        // Written before super so the key is part of the state being saved.
        outState.putString(scanPathStateKey, pendingUri)
        super.onSaveInstanceState(outState)
    }

    private fun hideSendFaxPane() {
        hideKeyboard()
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            // The bottom navigation is hidden while the pane is shown and restored only when it is
            // hidden here.
            openNavigationBar()
        }
    }

    fun hideKeyboard() {
        // Only a focused view inside this fragment gets its keyboard dismissed.
        val currentFocus = view?.findFocus()
        if (currentFocus != null) {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }

    private fun showSendFaxPane() {
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        closeNavigationBar()
    }

    private fun closeNavigationBar() {
        (requireActivity() as MainActivity).binding.bottomNavigation.visibility = View.GONE
    }

    private fun openNavigationBar() {
        (requireActivity() as MainActivity).binding.bottomNavigation.visibility = View.VISIBLE
    }

    fun updateSendButtonState() {
        // Sending needs at least one page and a non-blank fax number.
        if ((binding!!.recyclerView.adapter?.itemCount ?: 0) > 0 && !viewModel.faxNumber.isBlank()) {
            binding!!.faxNumberInputView.setSendButtonEnabled(true)
        } else {
            binding!!.faxNumberInputView.setSendButtonEnabled(false)
        }
    }

    @Throws(IOException::class)
    fun copyUriToFile(destinationFile: File, uri: Uri) {
        // If the resolver returns no stream, nothing is written and the destination file is not
        // created. Read failures propagate as IOException.
        val inputStream = requireContext().contentResolver.openInputStream(uri)

        if (inputStream != null) {
            val outputStream = FileOutputStream(destinationFile)
            val buffer = ByteArray(1024)
            var bytesRead: Int

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
            }

            inputStream.close()
            outputStream.close()
        }
    }

    fun setProgressVisible(visible: Boolean) {
        // requireActivity would throw once the fragment is detached, so the call is ignored then.
        if (!isAdded) {
            return
        }

        val mainActivity = requireActivity() as MainActivity

        if (visible) {
            mainActivity.binding.spinnerView.visibility = View.VISIBLE
        } else {
            mainActivity.binding.spinnerView.visibility = View.GONE
        }
    }

    override fun onDocumentDeleted(position: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            // The file is deleted and its list entry removed off the main thread. Position must
            // still index pages when this runs.
            withContext(Dispatchers.IO) {
                viewModel.let {
                    val pathFile = it.pages[position]

                    val file = File(pathFile)
                    file.delete()

                    it.pages.removeAt(position)
                }
            }

            binding!!.recyclerView.adapter?.notifyItemRemoved(position)
            updateSendButtonState()
        }
    }

    override fun openZoomImage(bitmapLocation: String) {
        val intent = Intent(requireContext(), ZoomImageActivity::class.java)
        intent.putExtra("ZoomImageActivity.BitmapLocation", bitmapLocation)
        requireContext().startActivity(intent)
    }

}
