/*
 * Lets the user pick a crop area on the bitmap supplied by the host CropAndAdjustActivity, with a
 * magnifier tracking the crop view. The host must be that activity, because the bitmap and the
 * chosen image format are read from it and written back to it. onCreateView builds the binding and
 * onViewCreated wires the toolbar, crop listener and buttons. onDestroyView releases the bitmap
 * and drops the binding. An options menu spinner lists the host's formats in order, and the
 * spinner position is used directly as an index into that list.
 */
package si.evlarix.faxapp.ui.main.crop

import app.adjust.CropMoveListener
import app.adjust.CropViewModel
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.ui.common.BaseFragment
import app.ui.common.ButtonClickListener
import com.topapp.faxapp.R
import databinding.FragmentCropBinding
import app.login.ClickHandler
import app.settings.ActionClickListener
import si.evlarix.faxapp.camera.CropImage
import si.evlarix.faxapp.camera.MagnifierView
import si.evlarix.faxapp.ui.controls.FaxButton
import kotlin.math.abs

class CropFragment : BaseFragment() {

    val viewModel: CropViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_crop, container, false)

        // Each required view is checked and a missing one throws with its resource name.
        val cropView = view.findViewById<View>(R.id.cropImage) as CropImage?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.cropImage)
            )
        val magnifierView = view.findViewById<View>(R.id.magnifierView) as MagnifierView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.magnifierView)
            )
        val nextBtn = view.findViewById<View>(R.id.nextBtn) as FaxButton?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.nextBtn)
            )
        val rotateBtn = view.findViewById<View>(R.id.rotateBtn) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.rotateBtn)
            )
        // Only checked to exist. The binding is not given this view.
        view.findViewById<View>(R.id.rotateText) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.rotateText)
            )
        val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.toolbar)
            )

        binding = FragmentCropBinding(view as ConstraintLayout, cropView, magnifierView, nextBtn, rotateBtn, toolbar)

        // Without this, onCreateOptionsMenu is never called and the format spinner never appears.
        setHasOptionsMenu(true)

        return requiredBinding.root
    }

    /**
     * Non-null only between onCreateView and onDestroyView. requiredBinding throws if it is read
     * outside that window.
     */
    var binding: FragmentCropBinding? = null
    private val requiredBinding: FragmentCropBinding get() = binding!!

    /**
     * The bitmap is cleared before binding is nulled. Reversing the order makes requiredBinding
     * throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requiredBinding.cropView.setBitmap(null)
        binding = null
    }

    var shouldAutoCrop = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = requiredBinding.toolbar

        bindToolbar(toolbar, getString(R.string.crop))
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.background))
        toolbar.setNavigationIcon(R.drawable.ic_clear)
        toolbar.setNavigationOnClickListener(ButtonClickListener(4, this))

        // Casts the host, so the fragment fails if it is placed in any other activity.
        val bitmap = (requireActivity() as CropAndAdjustActivity).getSourceBitmap()

        requiredBinding.cropView.setBitmap(bitmap)
        requiredBinding.magnifierView.setMagnifiedView(requiredBinding.cropView)

        requiredBinding.cropView.setCropImageListener(CropMoveListener(this))

        // Each value has 0.049999997 subtracted and is then made absolute. For example, 1.0
        // becomes about 0.95, 0.0 becomes about 0.05, and 0.02 becomes about 0.03 instead of going
        // negative.
        var points = requiredBinding.cropView.cropperPoints

        for (i in points.indices) {
            points[i] -= 0.049999997f

            points[i] = abs(points[i])
        }

        requiredBinding.cropView.setCropperPoints(points)

        requiredBinding.nextBtn.setOnClickListener(ClickHandler(4, this))
        requiredBinding.rotateBtn.setOnClickListener(ActionClickListener(1, this))
    }

    // Inflate the format spinner
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val hostActivity = requireActivity() as CropAndAdjustActivity

        // The format menu is added only when the host holds exactly one fragment, so no spinner is
        // shown while another fragment is attached.
        if (hostActivity.supportFragmentManager.fragments.size != 1) return

        inflater.inflate(R.menu.crop_image_format_menu, menu)

        val formatPickSpinner =
            menu.findItem(R.id.spinner_format_selection).actionView as Spinner

        val formatNamesList = ArrayList<String>()

        // Names are added in the same order as formats, which keeps spinner positions aligned with
        // format indexes.
        CropAndAdjustActivity.ImageFormat.formats.forEach {
            formatNamesList.add(getString(it.nameRes))
        }

        val formatSpinnerAdapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.spinner_format_item,
            formatNamesList
        )
        formatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        formatPickSpinner.gravity = Gravity.RIGHT
        formatPickSpinner.adapter = formatSpinnerAdapter

        // Preselects the host's current format by its index in the same list.
        formatPickSpinner.setSelection(CropAndAdjustActivity.ImageFormat.formats.indexOf(hostActivity.imageFormat))

        formatPickSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Relies on the adapter and the formats list having the same order, so the position
            // maps straight to a format.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val imageFormat = CropAndAdjustActivity.ImageFormat.formats[position]

                (requireActivity() as CropAndAdjustActivity).imageFormat = imageFormat
            }
        }
    }
}
