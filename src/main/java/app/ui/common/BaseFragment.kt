/*
 * Fragment base whose bindToolbar sets a Toolbar's title and installs it as the host activity's
 * action bar.
 */
package app.ui.common

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    fun bindToolbar(toolbar: Toolbar, title: String?) {
        toolbar.title = title
        // The host must be a BaseActivity, or this cast throws.
        val baseActivity = activity as BaseActivity
        baseActivity.delegate.setSupportActionBar(toolbar)
    }
}
