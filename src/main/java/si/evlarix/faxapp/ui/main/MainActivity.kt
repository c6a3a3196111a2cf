/*
 * Hosts the app's main screen, which switches between a new-fax page, a sent-faxes page and a
 * settings page through a bottom navigation bar. onCreate checks that the layout has its required
 * views, builds the binding and shows the new-fax page. It hands that page a URI from the
 * launching intent, and asks for notification permission. The new-fax page is kept as one reused
 * instance. The other two pages are built fresh on every selection. Back presses first remove a
 * page stacked on top, then return to the new-fax tab, and only then leave the activity.
 */
package si.evlarix.faxapp.ui.main

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.common.BaseActivity
import app.ui.common.BaseFragment
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.callbacks.FaxCallback
import app.callbacks2.CallbackDispatcher as PickResultCallback
import app.dispatch2.CallbackDispatcher as ResultHandler
import app.flow.GetContentContract
import app.settings.ActivityResultHandler
import app.ui.common.TaskCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.MainBinding
import app.vallanor.SentFaxesFragment
import app.settings.SettingsFragment
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: MainBinding

    override val isSplashScreen = true

    var newFaxFragment: NewFaxFragment? = null
    /**
     * The result launchers are registered in field initializers so they exist before the activity
     * is started, since AndroidX rejects registerForActivityResult once the lifecycle reaches
     * STARTED.
     */
    val imageCaptureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture(), ActivityResultHandler(this, 0)::onActivityResult)
    val documentScanLauncher = registerForActivityResult(StartActivityForResult(), FaxCallback(10, this))
    val contactPickerLauncher = registerForActivityResult(ActivityResultContracts.PickContact(), ResultHandler(6, this)::onActivityResult)

    val filePickerLauncher = registerForActivityResult(
        GetContentContract(arrayOf("image/*", "application/pdf")),
        PickResultCallback(7, this)::onActivityResult
    )

    /**
     * Does nothing below API 33 (TIRAMISU) or when the permission is already granted. When the
     * system asks for a rationale, a dialog comes first and only its OK button launches the
     * request, while Cancel just closes it.
     */
    fun requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    val msg = getString(R.string.Notifications_racionale_msg)
                    val okTitle = getString(R.string.ok)
                    val cancelTitle = getString(R.string.cancel)
                    AlertDialog.Builder(this)
                        .setTitle("")
                        .setMessage(msg)
                        .setPositiveButton(okTitle) { _, _ ->
                            notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                        }
                        .setNegativeButton(cancelTitle) { _, _ -> }
                        .show()
                } else {
                    notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Declared below the method that uses it, but as a field it is initialized during
     * construction, so it is ready when onCreate calls requestNotificationPermission.
     */
    val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultHandler(this, 1)::onActivityResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, and its root is later cast to ConstraintLayout, so the layout's
        // root must be that type or the cast throws.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)

        // Each required view is looked up and a missing one fails at once with its resource name,
        // rather than failing later inside the binding.
        val fragmentContainer = view.findViewById<View>(R.id.fragment_container) as FrameLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.fragment_container)
            )
        val loadingOverlay = view.findViewById<View>(R.id.loading_overlay) as RelativeLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.loading_overlay)
            )
        val navBar = view.findViewById<View>(R.id.nav_bar) as BottomNavigationView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.nav_bar)
            )

        binding = MainBinding(view as ConstraintLayout, fragmentContainer, loadingOverlay, navBar)

        setContentView(binding.root)

        val uri = intent.getStringExtra("MainActivity.OpenWithUri")

        binding.bottomNavigation.setOnNavigationItemSelectedListener(this)

        // After recreation the fragment manager still holds the tagged page, so it is reused and
        // keeps its state, and a new one is made only on first creation.
        newFaxFragment = (supportFragmentManager.findFragmentByTag(
            "NewFaxFrag"
        ) as NewFaxFragment?) ?: NewFaxFragment()

        // The URI is handed over only when the launching intent carried one, and only on the first
        // creation (a recreated activity keeps the fragment that took it); otherwise the fragment
        // keeps whatever arguments it had.
        uri?.takeIf { savedInstanceState == null }?.let {
            val arg = Bundle()

            arg.putString("MainActivity.OpenWithUri", it)

            newFaxFragment?.arguments = arg
        }

        // Runs on every creation, so after recreation the container is replaced with the same
        // reused instance.
        showFragment(newFaxFragment!!, "NewFaxFrag")

        requestNotificationPermission()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not just the first, so it repeats whenever the activity becomes
        // visible again.
        billingManager.start(0) {}
    }

    /** Asks the store for a review of the app once a fax has been sent. */
    fun onFaxSent() {
        val manager = ReviewManagerFactory.create(this)
        manager.requestReviewFlow().addOnCompleteListener(TaskCompleteListener(manager, this, 1))
    }

    /**
     * Replaces the page in the container, so a page shown before can be shown again. Only pages
     * added on top of it (the account page) are removed by onBackPressed.
     */
    private fun showFragment(fragment: BaseFragment, tag: String?) {
        val transaction = supportFragmentManager.beginTransaction()

        transaction.replace(binding.fragmentContainer.id, fragment, tag)

        transaction.commit()
    }

    /**
     * Only the new-fax page gets a tag and the stored instance. Sent faxes and settings are new
     * objects with a null tag each time, so their state is lost when switching away. Returning
     * false for an unknown id leaves the bar's selection unchanged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val fragment: BaseFragment
        var tag: String? = null

        when(item.itemId) {
            R.id.new_fax_page -> {
                fragment = newFaxFragment!!
                tag = "NewFaxFrag"
            }

            R.id.sent_faxes_page -> fragment = SentFaxesFragment()
            R.id.settings_page -> fragment = SettingsFragment()

            else -> return false
        }

        showFragment(fragment, tag)

        return true
    }

    /**
     * With two fragments attached, the last one in the list is removed. With one, a press on the
     * settings tab moves to new fax, and a second press falls through to the default, which leaves
     * the activity.
     */
    override fun onBackPressed() {
        // A destroyed fragment manager cannot run transactions, so the press is ignored.
        if (supportFragmentManager.isDestroyed) return

        if (supportFragmentManager.fragments.size > 1) {
            val fragment = supportFragmentManager.fragments[supportFragmentManager.fragments.size - 1]

            val transaction = supportFragmentManager.beginTransaction()

            transaction.remove(fragment)

            transaction.commit()
        } else if (binding.bottomNavigation.selectedItemId != R.id.new_fax_page) {
            // Setting the selected id calls onNavigationItemSelected, which puts the new-fax page
            // back in the container.
            binding.bottomNavigation.selectedItemId = R.id.new_fax_page
        } else super.onBackPressed()
    }
}
