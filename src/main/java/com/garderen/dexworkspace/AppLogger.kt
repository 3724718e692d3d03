/*
 * Sends each info or error line to Android's log and a 200-entry buffer, then to every subscribed
 * listener; reusing a key replaces a listener, and new subscribers get the buffered history first.
 */
package com.garderen.dexworkspace

import android.util.Log
import unnamed.LogListener

object AppLogger {
    private val logs = mutableListOf<String>()
    private val listeners = mutableMapOf<String, LogListener>()

    fun clear() {
        synchronized(logs) {
            logs.clear()
        }
    }

    fun i(tag: String, message: String) {
        val log = "[$tag] $message"
        Log.i(tag, message)
        addLog(log)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        // With no throwable, the message is followed by a single trailing space.
        val log = "!!! ERROR [$tag] $message ${throwable?.message ?: ""}"
        Log.e(tag, message, throwable)
        addLog(log)
    }

    private fun addLog(log: String) {
        synchronized(logs) {
            logs.add(log)
            // Keep only the most recent 200 entries
            if (logs.size > 200) logs.removeAt(0)
        }
        synchronized(listeners) {
            listeners.values.forEach { it.onLog(log) }
        }
    }

    fun subscribe(key: String, listener: LogListener) {
        synchronized(listeners) {
            listeners[key] = listener
        }
        // Replay the buffered history to the new listener
        synchronized(logs) {
            // Replay runs after registration, so a line logged meanwhile on another thread may
            // reach this listener twice.
            logs.forEach { listener.onLog(it) }
        }
    }

    fun unsubscribe(key: String) {
        synchronized(listeners) {
            listeners.remove(key)
        }
    }
}
