/*
 * The AtomicReference starts null and makes a value set on one thread visible to the others.
 */
package app.crash

import java.util.concurrent.atomic.AtomicReference

/** Holds the [NativeComponent] once one is available. */
class NativeComponentHolder {
    val component = AtomicReference<NativeComponent?>()
}
