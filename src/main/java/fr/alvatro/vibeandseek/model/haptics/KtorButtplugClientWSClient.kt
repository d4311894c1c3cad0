package fr.alvatro.vibeandseek.model.haptics

import java.util.concurrent.CompletableFuture
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Cancelling the waiting coroutine leaves the future running, because no cancellation handler is
 * registered.
 */
suspend inline fun <T> CompletableFuture<T>.await(): T = suspendCancellableCoroutine { cont ->
    this.whenComplete { result, error ->
        if (error != null) {
            cont.resumeWithException(error)
        } else {
            cont.resume(result)
        }
    }
}
