/*
 * Lets the user choose a filter and tune brightness and contrast for the page cropped by
 * CropAndAdjustActivity, and draws the preview on previewImage. The chosen filter, tool, contrast
 * and brightness live in fields that outlive the view, because onDestroyView only drops the
 * binding. onViewCreated shows the cropped bitmap, passes this fragment to the tab, slider,
 * toolbar and save listeners, and then calls selectTool to redraw the controls of the stored tool.
 * selectTool and updatePreview read binding with !!, so they must run only while the view exists.
 */
package app.adjust

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import app.crop.ColorFilters
import app.settings.NavigationClickListener
import app.ui.common.BaseFragment
import app.ui.common.ButtonClickListener
import com.topapp.faxapp.databinding.FragmentAdjustBinding
import si.evlarix.faxapp.ui.main.crop.CropAndAdjustActivity

/**
 * Second step of CropAndAdjustActivity: a filter for the cropped page, then brightness and
 * contrast, shown on the preview and applied for real when the page is saved.
 */
class AdjustFragment : BaseFragment() {
    enum class FilterType { ORIGINAL, AUTO_TONE, BW, GRAYSCALE }

    enum class AdjustTool { FILTERS, BRIGHTNESS, CONTRAST }

    var binding: FragmentAdjustBinding? = null

    val viewModel: Lazy<FilterViewModel> =
        createViewModelLazy(FilterViewModel::class, ViewModelStoreProvider(FragmentProvider(this)))
    /**
     * Delegating to the Lazy means the FilterViewModel is created on the first read of
     * filterViewModel, not when the fragment is constructed.
     */
    val filterViewModel: FilterViewModel by viewModel

    var filterType = FilterType.ORIGINAL
    var currentTool = AdjustTool.FILTERS
    var contrast = 0f
    var brightness = 0f

    /** The cropped page before any filter. */
    fun currentBitmap(): Bitmap = (requireActivity() as CropAndAdjustActivity).croppedBitmap!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAdjustBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        // Throws if the activity is not a CropAndAdjustActivity or has no cropped bitmap yet, so
        // the crop step must finish before this view is created.
        binding.previewImage.setImageBitmap(currentBitmap())
        binding.toolbar.setNavigationOnClickListener(NavigationClickListener(1, this))
        binding.filterNavigation.setOnNavigationItemSelectedListener(FilterTabListener(this))
        binding.toolNavigation.setOnNavigationItemSelectedListener(ToolTabListener(this))
        binding.slider.addOnChangeListener(SliderValueListener(this))
        binding.saveBtn.setOnClickListener(ButtonClickListener(3, this))
        selectTool(currentTool)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Filters shows the filter bar; brightness and contrast show the slider with their value. */
    fun selectTool(tool: AdjustTool) {
        currentTool = tool
        val binding = binding!!
        binding.filterNavigation.visibility = if (tool == AdjustTool.FILTERS) View.VISIBLE else View.GONE
        binding.slider.visibility = if (tool == AdjustTool.FILTERS) View.GONE else View.VISIBLE
        // The slider shows contrast only for the contrast tool; otherwise it is set to brightness,
        // even while it is hidden for filters.
        binding.slider.value = if (tool == AdjustTool.CONTRAST) contrast else brightness
    }

    fun updatePreview() {
        binding!!.previewImage.colorFilter = ColorFilters.contrastBrightnessFilter(contrast, brightness)
    }
}
