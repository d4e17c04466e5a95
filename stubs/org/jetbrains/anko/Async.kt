// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko), which the registries don't serve.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

object BackgroundExecutor {
    /**
     * This is an unbounded cached pool, where Anko's BackgroundExecutor uses a scheduled pool of
     * twice the processor count.
     */
    val executor = Executors.newCachedThreadPool()
    private val handler = Handler(Looper.getMainLooper())
    fun post(f: () -> Unit) = handler.post(f)
}

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = { it.printStackTrace() },
                  task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try { context.task() } catch (t: Throwable) { exceptionHandler?.invoke(t) }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(ref) else BackgroundExecutor.post { f(ref) }
    return true
}
