/*
 * Drives HapticFeedbackManager against the shadow default vibrator. A continuous vibration runs
 * until it is stopped, while a single pulse does not count as vibrating.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.utils

import android.os.VibratorManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HapticFeedbackManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val haptics = HapticFeedbackManager(app)
    private val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java).defaultVibrator)

    @Test
    fun continuousVibrationStartsOnceAndStops() {
        assertTrue(haptics.hasVibrator())
        haptics.startContinuousVibration()
        // A second start while vibrating is ignored: the pattern stays the first call's 0, 500,
        // 500 rather than the given 0, 100, 900.
        haptics.startContinuousVibration(longArrayOf(0, 100, 900))
        assertTrue(haptics.isVibrating())
        assertArrayEquals(longArrayOf(0, 500, 500), vibrator.pattern)
        haptics.stopVibration()
        assertFalse(haptics.isVibrating())
        assertTrue(vibrator.isCancelled)
    }

    @Test
    fun singlePulseVibrates() {
        // A single 300 ms pulse reaches the vibrator but leaves isVibrating false.
        haptics.singleVibration(300)
        assertEquals(300, vibrator.milliseconds)
        assertFalse(haptics.isVibrating())
    }
}
