package com.galletra.cellclutch.model

import java.time.Duration
import java.time.LocalDateTime
import kotlin.collections.ArrayDeque
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import mu.KotlinLogging

/** Logger */
private val logger = KotlinLogging.logger { }

/** Class that handles everything related to tool setting management.
 * Arguments:
 * @param json Instance of json to handle with tool settings
 * @param exceptionFlow SharedFlow that collects exceptions from coroutines */
class ToolSettingsRepository(private val json: Json, private val exceptionFlow: MutableSharedFlow<Exception>) {
    companion object {
        /** Minimal interval between two settings changes to consider them separate operations */
        private const val MIN_TIME_DIFF_MILLIS = 1_000
    }

    /* Undo and redo queues, we add the initial settings to the undo queue */
    private val undo: ArrayDeque<ToolSettings> = ArrayDeque<ToolSettings>().apply { add(ToolSettings()) }
    private val redo = ArrayDeque<ToolSettings>()

    /* javaFx coroutine scope */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.JavaFx)

    /* Observers implemented via event observer pattern */
    val currentSettingsObservers: MutableList<(ToolSettings) -> Unit> = mutableListOf()
    val canUndoObservers: MutableList<(Boolean) -> Unit> = mutableListOf()
    val canRedoObservers: MutableList<(Boolean) -> Unit> = mutableListOf()

    /* Observable properties */
    var currentSettings: ToolSettings by Delegates.observable(current) { _, _, newValue ->
        currentSettingsObservers.forEach { it(newValue) }
    }
    var canUndo: Boolean by Delegates.observable(false) { _, _, newValue ->
        canUndoObservers.forEach { it(newValue) }
    }
    var canRedo: Boolean by Delegates.observable(false) { _, _, newValue ->
        canRedoObservers.forEach { it(newValue) }
    }

    /** Method to get current tool settings */
    private val current get() = undo.first()

    /** Method to get next tool settings */
    private val next get() = redo.first()

    /** Method to save tool settings for the first time and every time
     * consecutive changes are further than 1 sec apart */
    fun save(update: (ToolSettings) -> Any?) = synchronized(this) {
        // Edits go to a clone so the stored head stays unchanged; editing it in place would make
        // the settings equal to current and skip the save. An update may also return a changed
        // copy, which is then saved instead of the clone.
        val clone = current.clone()
        val settings = update(clone) as? ToolSettings ?: clone
        save(settings)
    }

    /** Method to undo tool settings */
    fun undo() = synchronized(this) {
        if (canUndo) {
            val undone = current
            undo.removeFirst()
            push(redo, undone)
            currentSettings = current
            // The last remaining entry is the base state and can't be undone.
            canUndo = (undo.size > 1)
            canRedo = true
        }
    }

    /** Method to redo tool settings */
    fun redo() = synchronized(this) {
        if (canRedo) {
            push(undo, next)
            redo.removeFirst()
            currentSettings = current
            canUndo = true
            canRedo = !redo.isEmpty()
        }
    }

    /** Method that encodes current tool settings in JSON format */
    fun serialize(): String = json.encodeToString(current)

    /** Method that decodes tool settings from JSON string and saves it */
    fun deserialize(encoded: String) = synchronized(this) {
        try {
            save(json.decodeFromString<ToolSettings>(encoded))
        } catch (ex: SerializationException) {
            logger.warn("Failed to decode Json string", ex)
            // emit suspends, so it is launched on the JavaFx scope from this non-suspending
            // method.
            scope.launch { exceptionFlow.emit(InvalidImportFileException(ex.message)) }
        }
    }

    /** Method to clear tool settings */
    fun clear() = synchronized(this) {
        // The current settings stay as the only entry so undo is never empty.
        val kept = current
        undo.clear()
        undo.add(kept)
        redo.clear()
        currentSettings = current
        canUndo = false
        canRedo = false
    }

    /** Private method that executes the save operations */
    private fun save(settings: ToolSettings) {
        if (settings != current) {
            // Changes less than a second apart merge: the head is dropped and replaced, so edits
            // at 0, 0.6 and 1.2 s leave one undo entry.
            if (Duration.between(current.timestamp, LocalDateTime.now()).toMillis() < MIN_TIME_DIFF_MILLIS) {
                undo.removeFirst()
            }
            // Each kept save refreshes the timestamp, so the one-second window is measured from
            // the latest edit and steady editing keeps merging.
            settings.timestamp = LocalDateTime.now()
            push(undo, settings)
            // A new save starts a new branch, so any redo history is dropped.
            redo.clear()
            currentSettings = current
            canUndo = (undo.size > 1)
            canRedo = false
        }
    }

    /** Private method to push to queue without duplicated values */
    private fun push(deque: ArrayDeque<ToolSettings>, settings: ToolSettings) {
        if (deque.firstOrNull() != settings) {
            deque.addFirst(settings)
        }
    }
}
