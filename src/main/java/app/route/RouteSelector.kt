package app.route

import okhttp3.Address as a_2
import okhttp3.Call as d_2
import okhttp3.Route as g0_2
import okhttp3.EventListener as o_2
import okhttp3.internal.connection.RouteDatabase as p_2
import java.net.InetSocketAddress
import java.net.Proxy

class RouteSelector(
  val address: a_2,
  val routeDatabase: p_2,
  val call: d_2,
  val eventListener: o_2,
) {
  /** State for negotiating the next proxy to use. */
  var proxies: List<Proxy> = listOf()
  var nextProxyIndex: Int = 0

  /** State for negotiating the next socket address to use. */
  var inetSocketAddresses: List<InetSocketAddress> = listOf()

  val postponedRoutes = mutableListOf<g0_2>()

  init {
    // Proxies are resolved once, at construction, and the index restarts at the first entry.
    proxies = ProxyLookup(this, address.proxy, address.url).invoke()
    nextProxyIndex = 0
  }

  /**
   * Selection can continue after every proxy is used up, as long as postponed routes remain
   * queued.
   */
  operator fun hasNext(): Boolean = nextProxyIndex < proxies.size || postponedRoutes.isNotEmpty()

  class Selection(val routes: MutableList<g0_2>) {
    var nextRouteIndex = 0

    operator fun hasNext(): Boolean = nextRouteIndex < routes.size
  }
}
