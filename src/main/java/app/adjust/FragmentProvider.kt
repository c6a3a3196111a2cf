/*
 * Supplies its fixed fragment as a () -> Fragment producer.
 */
package app.adjust

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
