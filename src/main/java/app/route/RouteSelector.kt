/*
 * Holds route-selection state for one Address. ProxyLookup computes the proxy list once, at
 * construction, and nextProxyIndex is a cursor into that list. The class also keeps resolved
 * socket addresses and a list of postponed routes. hasNext reports more work while unvisited
 * proxies or postponed routes remain. Selection is a separate cursor over one batch of routes.
 */
package app.route

import okhttp3.Address
import okhttp3.Call
import okhttp3.Route
import okhttp3.EventListener
import okhttp3.internal.connection.RouteDatabase
import java.net.InetSocketAddress
import java.net.Proxy

class RouteSelector(
  val address: Address,
  val routeDatabase: RouteDatabase,
  val call: Call,
  val eventListener: EventListener,
) {
  /** State for negotiating the next proxy to use. */
  var proxies: List<Proxy> = listOf()
  var nextProxyIndex: Int = 0

  /** State for negotiating the next socket address to use. */
  var inetSocketAddresses: List<InetSocketAddress> = listOf()

  val postponedRoutes = mutableListOf<Route>()

  init {
    proxies = ProxyLookup(this, address.proxy, address.url).invoke()
    nextProxyIndex = 0
  }

  operator fun hasNext(): Boolean = nextProxyIndex < proxies.size || postponedRoutes.isNotEmpty()

  class Selection(val routes: MutableList<Route>) {
    var nextRouteIndex = 0

    operator fun hasNext(): Boolean = nextRouteIndex < routes.size
  }
}
