/*
 * Runs a Room Callable from a coroutine and returns its result. When the database is open and the
 * current thread is already in a transaction, it calls the callable in place. Otherwise it picks
 * the transaction or query executor by the flag and suspends until the callable finishes there.
 * execute also links coroutine cancellation to the given CancellationSignal.
 */
package app.coroutines

import android.os.CancellationSignal
import androidx.room.RoomDatabase
import java.util.concurrent.Callable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

suspend fun <R> RoomDatabase.execute(
    inTransaction: Boolean,
    signal: CancellationSignal,
    callable: Callable<R>
): R {
    // Calling in place keeps the work on the thread that holds the open transaction instead of
    // handing it to another executor.
    if (isOpen && inTransaction()) {
        return callable.call()
    }

    // The dispatcher follows the inTransaction flag.
    val dispatcher =
        if (inTransaction) transactionExecutor.asCoroutineDispatcher() else queryExecutor.asCoroutineDispatcher()
    // The launched job resumes this suspension with the callable's value or with the error it
    // threw.
    return suspendCancellableCoroutine { continuation ->

        val job = GlobalScope.launch(dispatcher) {
            try {
                val result = callable.call()
                continuation.resume(result)
            } catch (th: Throwable) {
                continuation.resumeWithException(th)
            }
        }

        // Cancelling the caller cancels the signal, so anything watching it is told to stop, and
        // also cancels the job.
        continuation.invokeOnCancellation {
            signal.cancel()
            job.cancel()
        }
    }
}


suspend fun <R> RoomDatabase.executeNoSignal(
    inTransaction: Boolean,
    callable: Callable<R>
): R {
    if (isOpen && inTransaction()) {
        return callable.call()
    }
    // The dispatcher follows the inTransaction flag.
    val dispatcher = if (inTransaction) {
        transactionExecutor.asCoroutineDispatcher()
    } else {
        queryExecutor.asCoroutineDispatcher()
    }

    // withContext suspends until the callable returns on the chosen executor and rethrows any
    // exception it throws.
    return withContext(dispatcher) {
        callable.call()
    }
}
