/*
 * Runs a suspend action on a coroutine launched on the given dispatcher: once after an initial
 * delay, or, when the repeat interval is nonzero, over and over with that interval between runs.
 * The action is wrapped so anything it throws is printed instead of ending the coroutine. shutdown
 * only clears a flag that is checked before each run, so a run already underway finishes, while
 * cancel also cancels the coroutine and cuts short any pending delay.
 */
package com.obrazo.reception.beacon

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SkyresponseTimer(private val delayMs: Long = 0L, private val repeat: Long = 0L, private val coroutineDispatcher: CoroutineDispatcher, private val action: suspend () -> Unit) {
    companion object {
        fun start(delayMs: Long = 0L, repeatMs: Long = 0L, coroutineDispatcher: CoroutineDispatcher, action: suspend () -> Unit): SkyresponseTimer {
            val timer = SkyresponseTimer(delayMs, repeatMs, coroutineDispatcher, action)
            timer.start()
            return timer
        }
    }

    private var job: Job? = null
    private val keepRunning = AtomicBoolean(true)

    private val tryAction: suspend () -> Unit = {
        try {
            action()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun start() {
        job = GlobalScope.launch (coroutineDispatcher) {
            delay(delayMs)

            // Only run once
            if (repeat == 0L) {
                if (keepRunning.get()) {
                    tryAction()
                }
                return@launch
            }

            while (true) {
                if (!keepRunning.get()) {
                    return@launch
                }
                tryAction()
                // The wait counts from the end of one run, so the time from one start to the next
                // is the interval plus the action's duration.
                delay(repeat)
            }
        }
    }

    fun shutdown() {
        keepRunning.set(false)
    }

    fun cancel() {
        shutdown()
        job?.cancel(CancellationException("cancel() called"))
    }
}
