package com.lanlerel.lowbatteryalarm.chargealarm.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/**
 * Wraps the device vibrator and tracks whether a continuous pattern was started through this
 * object.
 */
class HapticFeedbackManager(context: Context) {
    private var vibrator: Vibrator? = null
    private var isVibrating = false

    init {
        // VibratorManager exists from API 31. Earlier versions use VIBRATOR_SERVICE directly.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    /**
     * Start continuous vibration with customizable pattern
     * @param pattern LongArray where:
     * - element 0: initial delay (usually 0)
     * - element 1: vibration duration (ms)
     * - element 2: pause duration (ms)
     * @param amplitude Vibration strength (1-255), used on API 26+
     */
    fun startContinuousVibration(
        pattern: LongArray = longArrayOf(0, 500, 500),
        amplitude: Int = 255
    ) {
        try {
            // A call while already vibrating is ignored, even with a different pattern. Call
            // stopVibration first to switch patterns.
            if (!isVibrating) {
                isVibrating = true
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        // Timings and amplitudes must have the same length, so pattern needs
                        // exactly 3 elements or this throws. The default 0,500,500 gives 500 ms on
                        // and 500 ms off, looping until cancel.
                        val effect = VibrationEffect.createWaveform(
                            pattern,
                            intArrayOf(0, amplitude, 0), // amplitudes: 0=no vibration, amplitude=vibrate, 0=no vibration
                            0 // repeat from index 0
                        )
                        vibrator?.vibrate(effect)
                    }
                    else -> {
                        @Suppress("DEPRECATION")
                        vibrator?.vibrate(pattern, 0) // 0 means repeat from index 0
                    }
                }
                Log.d("Haptic", "Started continuous vibration")
            }
        } catch (e: Exception) {
            Log.e("Haptic", "Error starting vibration", e)
            // Clears the flag that was set before the failed call.
            stopVibration()
        }
    }

    /**
     * Stop any ongoing vibration
     */
    fun stopVibration() {
        try {
            // Cancels only when the flag is set, so a pulse from singleVibration alone is not
            // cancelled here.
            if (isVibrating) {
                vibrator?.cancel()
                isVibrating = false
                Log.d("Haptic", "Stopped vibration")
            }
        } catch (e: Exception) {
            Log.e("Haptic", "Error stopping vibration", e)
        }
    }

    /**
     * Single vibration pulse
     * @param duration Milliseconds to vibrate
     * @param amplitude Vibration strength (1-255), used on API 26+
     */
    fun singleVibration(duration: Long = 200, amplitude: Int = 255) {
        try {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    // Throws for a duration of 0 or less, or an amplitude outside 1..255 other
                    // than DEFAULT_AMPLITUDE. The catch only logs it.
                    val effect = VibrationEffect.createOneShot(duration, amplitude)
                    vibrator?.vibrate(effect)
                }
                else -> {
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(duration)
                }
            }
        } catch (e: Exception) {
            Log.e("Haptic", "Error during single vibration", e)
        }
    }

    /**
     * Check if device has vibrator capability
     */
    fun hasVibrator(): Boolean {
        // False also when no vibrator service was obtained.
        return vibrator?.hasVibrator() ?: false
    }

    /**
     * Check if currently vibrating
     */
    fun isVibrating(): Boolean {
        // Reflects only calls made through this object. It stays true if the system stops the
        // vibration.
        return isVibrating
    }


}
