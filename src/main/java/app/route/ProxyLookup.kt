package app.route

import c8.s_2
import d8.c_2
import java.net.Proxy

class ProxyLookup(
  val selector: RouteSelector,
  val proxy: Proxy?,
  val url: s_2
) : Function0<List<Proxy>> {
  override fun invoke(): List<Proxy> {
    val proxy = this@ProxyLookup.proxy
    // A non-null proxy ends the lookup early, so address.k is never consulted.
    if (proxy != null) return n2.a_2.y(proxy)
    val uri = url.g()
    if (uri.host == null) return c_2.k(Proxy.NO_PROXY)
    val proxiesOrNull = selector.address.k.select(uri)
    // A null or empty selector result falls back to Proxy.NO_PROXY, a direct connection.
    if (proxiesOrNull.isNullOrEmpty()) return c_2.k(Proxy.NO_PROXY)
    return c_2.u(proxiesOrNull)
  }
}
