/*
 * Bundles a StandInTool, a Koin application of modelModule with its LiveWireRepository, and a list
 * recording every event from the shared flows. after and poll wait on that list or on any
 * condition. close stops the collectors, Koin and the tool.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.SharedFlowType
import com.galletra.standin.StandInTool
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The stand-in tool on a free port of 127.0.0.1 and the repository from modelModule, recording every event. */
class ToolRig : AutoCloseable {
    val tool = StandInTool()
    val address = "127.0.0.1:${tool.start(0)}"
    /**
     * modelModule expects the application's Package to be registered elsewhere, so the rig
     * supplies its own.
     */
    private val app = koinApplication { modules(modelModule, module { single { ToolRig::class.java.`package` } }) }
    val repository: LiveWireRepository = app.koin.get()
    val events = CopyOnWriteArrayList<Any>()
    private val scope = CoroutineScope(Dispatchers.Default)

    init {
        for (type in SharedFlowType.entries) {
            val flow = app.koin.get<MutableSharedFlow<Any>>(named(type))
            // UNDISPATCHED starts collecting before launch returns. Because the flows keep no
            // replay, this gives them a subscriber before any action can emit.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { events += it } }
        }
    }

    /** Runs action and waits for the first event of type T that follows it. */
    inline fun <reified T> after(action: () -> Unit): T {
        val from = events.size
        action()
        return poll { events.drop(from).filterIsInstance<T>().firstOrNull() }
    }

    fun connect() = after<ConnectedEvent> { repository.connectTcp(address) }

    override fun close() {
        scope.cancel()
        app.close()
        tool.stop()
    }
}

fun <T> poll(get: () -> T?): T {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        get()?.let { return it }
        // Returns the first non-null result, checking every 20 ms for up to 5 seconds before
        // throwing IllegalStateException.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
