/*
 * Computes the list of proxies to try for a URL. An explicit proxy is returned alone when one is
 * given. Otherwise the result of the Address's ProxySelector is used, with a single NO_PROXY as
 * the fallback when the URI has no host or the selector returns null or an empty list.
 */
package app.route

import okhttp3.HttpUrl
import okhttp3.internal.immutableListOf
import okhttp3.internal.toImmutableList
import java.net.Proxy

class ProxyLookup(
  val selector: RouteSelector,
  val proxy: Proxy?,
  val url: HttpUrl
) : Function0<List<Proxy>> {
  override fun invoke(): List<Proxy> {
    // A non-null proxy ends the lookup early, so address.proxySelector is never consulted.
    if (proxy != null) return listOf(proxy)
    val uri = url.toUri()
    if (uri.host == null) return immutableListOf(Proxy.NO_PROXY)
    val proxiesOrNull = selector.address.proxySelector.select(uri)
    if (proxiesOrNull.isNullOrEmpty()) return immutableListOf(Proxy.NO_PROXY)
    return proxiesOrNull.toImmutableList()
  }
}
