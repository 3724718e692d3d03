package unnamed

import com.garderen.dexworkspace.WorkspaceProfile

/** Called with the index of the app row whose remove button was pressed. */
fun interface OnRemoveListener {
    fun remove(index: Int)
}

/** Called with the workspace of the card whose button was pressed. */
fun interface Callback {
    fun call(profile: WorkspaceProfile)
}

/** Called with each line AppLogger records. */
fun interface LogListener {
    fun onLog(line: String)
}
