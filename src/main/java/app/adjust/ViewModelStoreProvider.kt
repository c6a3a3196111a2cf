/*
 * Looks up the ViewModelStore from the producer's fragment each time it is invoked.
 */
package app.adjust

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val ownerProducer: () -> Fragment) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
