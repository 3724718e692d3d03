/*
 * Result of reading an import file: parsed profiles with a count, or an error message.
 */
package com.garderen.dexworkspace

sealed class ImportResult {
    data class Success(val profiles: List<WorkspaceProfile>, val count: Int) : ImportResult()
    data class Error(val message: String) : ImportResult()
}
