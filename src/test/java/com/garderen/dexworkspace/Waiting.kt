package com.garderen.dexworkspace

import android.os.Looper.getMainLooper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper in 20 ms steps, for about 10 s at most, until [c] holds; [detail] ends the failure message. */
fun idleUntil(detail: () -> String = { "" }, c: () -> Boolean) {
    repeat(250) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        if (c()) return
        Thread.sleep(20)
    }
    assertTrue("condition not met in time${detail()}", c())
}
