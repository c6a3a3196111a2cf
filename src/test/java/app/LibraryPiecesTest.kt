/*
 * Checks three library pieces on their own. A TaskRunner with a recording backend runs queued
 * tasks on one TaskRunnable. A RouteSelector derives its proxy list from the Address. The platform
 * invokes Comparator.reversed as a default method on a lambda.
 */
package app

import app.platform.DefaultMethodPlatform
import app.route.RouteSelector
import app.taskrunner.Task
import app.taskrunner.TaskQueue
import app.taskrunner.TaskRunnable
import app.taskrunner.TaskRunner
import okhttp3.Address
import okhttp3.Authenticator
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.internal.connection.RouteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import javax.net.SocketFactory

/** The task runner, the route selector's proxies and default-method calls. */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {

    @Test
    fun taskRunnableRunsQueuedTasksUntilNoneIsLeft() {
        val handedOn = mutableListOf<Runnable>()
        // The backend records runnables instead of running them, which shows whether the runner
        // ever hands work on to another worker.
        val runner = TaskRunner(object : TaskRunner.Backend {
            override fun nanoTime() = System.nanoTime()
            override fun execute(runnable: Runnable) {
                handedOn.add(runnable)
            }
        })
        val queue = TaskQueue(runner, "Q1")
        val runs = mutableListOf<String>()
        var left = 2
        // runOnce returning 0 runs the task again at once, and -1 ends it. With left at 2, the
        // order is twice, then once, then twice a second and last time.
        queue.schedule(object : Task("twice", true) {
            override fun runOnce(): Long {
                runs.add(name)
                return if (--left > 0) 0L else -1L
            }
        })
        queue.schedule(object : Task("once", true) {
            override fun runOnce(): Long {
                runs.add(name)
                return -1L
            }
        })
        TaskRunnable(runner).run()
        assertEquals(listOf("twice", "once", "twice"), runs)
        // A single worker drained the queue by itself, so nothing went to the executor.
        assertTrue(handedOn.isEmpty())

        // A failing task ends this worker with its exception and hands the worker to the executor.
        queue.schedule(object : Task("fails", true) {
            override fun runOnce(): Long = throw IllegalStateException("failed")
        })
        val worker = TaskRunnable(runner)
        assertThrows(IllegalStateException::class.java) { worker.run() }
        // The list must hold this same instance, so the worker passed on is the one that threw,
        // not a new one.
        assertEquals(listOf<Runnable>(worker), handedOn)
    }

    @Test
    fun routeSelectorWithoutProxyFallsBackToADirectConnection() {
        // Builds an Address for example.com:80 whose ProxySelector returns no proxies, so only the
        // explicit proxy argument differs between the two selectors.
        fun address(proxy: Proxy?) = Address(
            "example.com", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null,
            Authenticator.NONE, proxy, listOf(Protocol.HTTP_1_1), listOf(ConnectionSpec.CLEARTEXT),
            object : ProxySelector() {
                override fun select(uri: URI): List<Proxy> = emptyList()
                override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
            },
        )
        val call = OkHttpClient().newCall(Request.Builder().url("http://example.com/").build())

        val direct = RouteSelector(address(null), RouteDatabase(), call, EventListener.NONE)
        // Without an explicit proxy and with nothing from the selector, the list falls back to
        // NO_PROXY, a single direct route.
        assertEquals(listOf(Proxy.NO_PROXY), direct.proxies)
        assertTrue(direct.hasNext())

        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.test", 8080))
        // An explicit proxy becomes the only entry in the list.
        assertEquals(listOf(proxy), RouteSelector(address(proxy), RouteDatabase(), call, EventListener.NONE).proxies)
    }

    @Test
    fun defaultInterfaceMethodIsInvokedThroughThePlatform() {
        val natural = Comparator<String> { a, b -> a.compareTo(b) }
        // The cast is unchecked because invokeDefaultMethod returns a plain object. The descending
        // sort proves that the default reversed() ran against natural.
        @Suppress("UNCHECKED_CAST")
        val reversed = DefaultMethodPlatform.platform.invokeDefaultMethod(
            Comparator::class.java.getMethod("reversed"), Comparator::class.java, natural,
        ) as Comparator<String>
        assertEquals(listOf("c", "b", "a"), listOf("b", "c", "a").sortedWith(reversed))
    }
}
