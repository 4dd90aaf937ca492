/*
 * Lets callers move the battery in steps. It wraps Robolectric's application, the shadow
 * BatteryManager and control of the service's looper. launch reports a level, creates the service
 * from MainActivity's request and finds the service's BatteryCheckThread looper. tick then reports
 * a new level, advances the clock and runs that looper's due work, so launch must come before any
 * tick.
 */
package com.lanlerel.lowbatteryalarm.chargealarm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import com.google.firebase.auth.FirebaseAuth
import com.lanlerel.lowbatteryalarm.chargealarm.background_service.BatteryAlarmService
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.util.DataSource

/**
 * The phone's part, for the tests and the start example: the stored settings, a default ringtone,
 * the battery's level and state, and the service's 2-second ticks.
 */
class Phone {
    val app = RuntimeEnvironment.getApplication()
    /**
     * This is the preference file whose values the service picks up, so saveKeyValue here changes
     * the app's settings.
     */
    val settings = DbHelper(app.getSharedPreferences("your_preference_name", Context.MODE_PRIVATE))
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val battery = shadowOf(app.getSystemService(BatteryManager::class.java))
    /**
     * Set by launch. A tick before any launch throws UninitializedPropertyAccessException.
     */
    private lateinit var checkThread: Looper
    /**
     * Holds the most recently launched service, which the next launch destroys.
     */
    private var running: ServiceController<BatteryAlarmService>? = null

    init {
        // Each test starts signed out.
        FirebaseAuth.getInstance().currentUser = null
        // A phone has an id and a default ringtone; Robolectric has neither.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
        val ringtone = Uri.parse("content://media/internal/audio/media/1")
        Settings.System.putString(app.contentResolver, Settings.System.RINGTONE, ringtone.toString())
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), ShadowMediaPlayer.MediaInfo())
        // Calls in a wrong state end in the error state, as on a phone, rather than going ahead.
        ShadowMediaPlayer.setCreateListener { _, player -> player.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
    }

    /**
     * Sets the capacity, plus a charging or discharging status, that the service reads on its next
     * check.
     */
    private fun report(level: Int, charging: Boolean) {
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level)
        battery.setIntProperty(
            BatteryManager.BATTERY_PROPERTY_STATUS,
            if (charging) BatteryManager.BATTERY_STATUS_CHARGING else BatteryManager.BATTERY_STATUS_DISCHARGING
        )
    }

    /** Launches MainActivity at this level and starts the service that it asks for; its first tick runs. */
    fun launch(level: Int, charging: Boolean = false): BatteryAlarmService {
        report(level, charging)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A phone runs one such service: the earlier one stops, or both would check each tick.
        running?.destroy()
        // The set of loopers before the service starts. The check thread's looper is the one that
        // appears after this point.
        val earlierLoopers = ShadowLooper.getAllLoopers()
        running = Robolectric.buildService(BatteryAlarmService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val service = running!!.get()
        // first throws NoSuchElementException if the service started no thread with this name.
        checkThread = (ShadowLooper.getAllLoopers() - earlierLoopers).first { it.thread.name == "BatteryCheckThread" }
        // Runs the service's first check at the launch level.
        shadowOf(checkThread).idle()
        return service
    }

    fun tick(level: Int, charging: Boolean = false) {
        report(level, charging)
        // Moving the clock forward 2 seconds makes the delayed check due, and idle then runs it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        shadowOf(checkThread).idle()
    }

    /**
     * Returns "title | text" of the notification with this id, or null when none is shown.
     */
    fun shown(id: Int): String? = notifications.getNotification(id)?.let {
        "${it.extras.getString(Notification.EXTRA_TITLE)} | ${it.extras.getString(Notification.EXTRA_TEXT)}"
    }
}
