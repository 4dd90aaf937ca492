/*
 * Exercises BatteryAlarmService end to end through Phone. Settings are written to the shared
 * preferences, the service is launched at a battery level, and each tick reports a new level and
 * runs one pass of the check thread. The assertions read what a user would meet: the monitor
 * notification 1000, the alarm notifications 1001 and 1002, toasts, the opened alarm screen, the
 * shadow vibrator and the service's MediaPlayer state. Stopping is checked through the StopAlarm
 * broadcast, the screens' stop button and charger events. Each of these must also clear the
 * ringing flag in settings.
 */
package com.lanlerel.lowbatteryalarm.chargealarm

import android.app.ActivityManager
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.VibratorManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.lanlerel.lowbatteryalarm.chargealarm.background_service.BatteryAlarmService
import com.lanlerel.lowbatteryalarm.chargealarm.receviers.PowerConnectionReceiver
import com.lanlerel.lowbatteryalarm.chargealarm.view.AlarmView
import com.lanlerel.lowbatteryalarm.chargealarm.view.LowAlarmView
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import unnamed.ChargingUpdateRepository

@RunWith(RobolectricTestRunner::class)
class BatteryAlarmServiceTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets a fresh
     * Phone.
     */
    private val phone = Phone()
    /**
     * The shadow of the default vibrator, read to see whether the alarm is vibrating.
     */
    private val vibrator = shadowOf(phone.app.getSystemService(VibratorManager::class.java).defaultVibrator)

    /**
     * Each pair is stored as a setting. The later tests show that the service reads these values
     * again on its next tick.
     */
    private fun set(vararg settings: Pair<String, String>) = settings.forEach { phone.settings.saveKeyValue(it.first, it.second) }

    /**
     * Takes the next started activity intent and checks that it names the expected screen. It then
     * builds that screen from the same intent, so the screen sees exactly what the service sent.
     */
    private fun <T : AppCompatActivity> openedScreen(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(phone.app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Arms the low alarm at 20 % and then crosses it. Launching at 21 raises nothing, and the tick
     * to 20 reaches the threshold, so the alarm rings with vibration.
     */
    private fun ringLow(): BatteryAlarmService {
        set("set_low_percent" to "20", "activating_low_alarm" to "activate", "alarm_vibration" to "true")
        val service = phone.launch(21)
        phone.tick(20)
        return service
    }

    /**
     * Does the same for the charging alarm: the launch is at 89 while charging, then the tick
     * reaches 90.
     */
    private fun ringHigh(): BatteryAlarmService {
        set("set_high_percent" to "90", "activating_high_alarm" to "activate", "alarm_vibration" to "true")
        val service = phone.launch(89, charging = true)
        phone.tick(90, charging = true)
        return service
    }

    /**
     * The main looper is idled first so that stop work posted to it has run. After that the
     * vibration, the player and the given ringing flag must all be cleared, with the flag reading
     * as empty.
     */
    private fun assertStopped(service: BatteryAlarmService, flag: String) {
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vibrator.isVibrating)
        assertEquals(State.STOPPED, shadowOf(service.mediaPlayer).state)
        assertEquals("", phone.settings.getKeyValues(flag, ""))
    }

    @Test
    fun mainActivityStartsTheServiceWhoseTicksRewriteItsNotification() {
        // MainActivity on its own only requests the service. Phone.launch then creates the service
        // from that request.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(BatteryAlarmService::class.java.name, shadowOf(phone.app).peekNextStartedService().component?.className)
        val service = phone.launch(55)
        // The service must be in the foreground with the monitor notification, id 1000.
        assertEquals(1000, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Battery Monitor Active | Battery Level : 55 %", phone.shown(1000))
        phone.tick(54)
        assertEquals("Battery Monitor Active | Battery Level : 54 %", phone.shown(1000))

        set("batteryLevel" to "Niveau", "batteryMonitorActive" to "Surveillance")
        phone.tick(53)
        assertEquals("Surveillance | Niveau : 53 %", phone.shown(1000))
    }

    @Test
    fun lowAlarmRingsWithSoundVibrationNotificationToastAndScreen() {
        val service = ringLow()
        assertEquals("Low Battery Warning | Battery Level", phone.shown(1001))
        assertEquals("Low Battery Alarm Triggered", ShadowToast.getTextOfLatestToast())
        assertEquals(State.STARTED, shadowOf(service.mediaPlayer).state)
        assertTrue(vibrator.isVibrating)
        openedScreen(LowAlarmView::class.java)
    }

    @Test
    fun lowAlarmRingsOncePerVisitToTheThreshold() {
        ringLow()
        set("lowBatteryWarning" to "Batterie", "batteryAlarm" to "Alarme")
        // Staying at 20 after the alarm has rung must not toast again.
        phone.tick(20)
        assertEquals(1, ShadowToast.shownToastCount())
        // Leaving the threshold and coming back to it must add exactly one more toast. The new
        // notification then shows the stored texts.
        phone.tick(19)
        phone.tick(20)
        assertEquals("Alarme | Batterie", phone.shown(1001))
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun noLowAlarmWhileChargingWithoutThresholdOrWhenNotActivated() {
        set("set_low_percent" to "20", "activating_low_alarm" to "activate")
        // Launching while charging must not ring, even at the threshold.
        phone.launch(20, charging = true)
        // With no stored threshold, reaching 20 must not ring.
        phone.settings.removeKeyValue("set_low_percent")
        phone.tick(20)
        set("set_low_percent" to "20")
        // With the threshold back but activating_low_alarm removed, leaving and reaching 20 again
        // must still not ring.
        phone.settings.removeKeyValue("activating_low_alarm")
        phone.tick(19)
        phone.tick(20)
        assertNull(phone.shown(1001))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun inTheBackgroundTheSilentAlarmOnlyNotifies() {
        // The app's process is marked as cached, so it is not at foreground importance.
        shadowOf(phone.app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo().apply {
                processName = phone.app.packageName
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }
        ))
        set("set_low_percent" to "20", "activating_low_alarm" to "activate", "alarm_silent_mode" to "true")
        val service = phone.launch(20)
        assertEquals("Low Battery Warning | Battery Level", phone.shown(1001))
        assertNull(shadowOf(phone.app).nextStartedActivity)
        assertFalse(service.mediaPlayer.isPlaying)
    }

    @Test
    fun storedRingtoneAndVolumeAreUsed() {
        // The content URI is registered with ShadowMediaPlayer so that setting it as the data
        // source succeeds.
        val tone = DataSource.toDataSource(phone.app, Uri.parse("content://media/internal/audio/media/7"))
        ShadowMediaPlayer.addMediaInfo(tone, ShadowMediaPlayer.MediaInfo())
        set("alarm_ringtone" to "content://media/internal/audio/media/7", "alarm_Volume" to "50")
        val player = shadowOf(ringLow().mediaPlayer)
        assertEquals(tone, player.dataSource)
        assertEquals(0.5f, player.leftVolume)
        assertEquals(State.STARTED, player.state)
        val audio = phone.app.getSystemService(AudioManager::class.java)
        // The expected value uses integer division, so a maximum of 7 would give 3.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM))
    }

    @Test
    fun anUnplayableRingtoneOrSilentModeStartsNoStaleOrReleasedPlayer() {
        val tone = "content://media/internal/audio/media/9"
        // Setting this URI as a data source throws IOException, so the stored ringtone can never
        // play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(phone.app, Uri.parse(tone)), IOException("unplayable"))
        set("alarm_ringtone" to tone, "set_high_percent" to "90", "activating_high_alarm" to "activate")
        // Both alarms must still toast when the ringtone cannot play.
        val service = ringLow()
        assertEquals("Low Battery Alarm Triggered", ShadowToast.getTextOfLatestToast())
        phone.tick(90, charging = true)
        assertEquals("High Battery Alarm Triggered", ShadowToast.getTextOfLatestToast())

        // With no stored ringtone the next ring must start the player. This works because Phone
        // registers a default ringtone.
        phone.settings.removeKeyValue("alarm_ringtone")
        phone.tick(19)
        phone.tick(20)
        assertEquals(State.STARTED, shadowOf(service.mediaPlayer).state)
        // This broadcast action stops the ringing alarm.
        phone.app.sendBroadcast(Intent("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm"))
        assertStopped(service, "ringing_low_battery_alarm")
        set("alarm_silent_mode" to "true")
        phone.tick(19)
        phone.tick(20)
        assertEquals(State.STOPPED, shadowOf(service.mediaPlayer).state)
    }

    @Test
    fun fullAlarmRingsWhileChargingOnly() {
        set("set_high_percent" to "90", "activating_high_alarm" to "activate")
        // At 90 % without charging nothing rings. The same level while charging rings the full
        // alarm and opens AlarmView.
        phone.launch(90)
        assertNull(phone.shown(1002))
        phone.tick(90, charging = true)
        assertEquals("Battery Alarm | Battery Charging Alarm", phone.shown(1002))
        assertEquals("High Battery Alarm Triggered", ShadowToast.getTextOfLatestToast())
        openedScreen(AlarmView::class.java)
    }

    /**
     * Back must leave the alarm screen open. Only the stop button, which has the id low_stop_btn
     * on both screens, finishes it and stops sound, vibration and the flag.
     */
    private fun assertStopButtonStops(service: BatteryAlarmService, screenType: Class<out AppCompatActivity>, flag: String) {
        val screen = openedScreen(screenType).get()
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)
        screen.findViewById<Button>(R.id.low_stop_btn).performClick()
        assertTrue(screen.isFinishing)
        assertStopped(service, flag)
    }

    @Test
    fun stopButtonsStopTheAlarmAndCloseTheScreenButBackDoesNot() {
        assertStopButtonStops(ringLow(), LowAlarmView::class.java, "ringing_low_battery_alarm")
        assertStopButtonStops(ringHigh(), AlarmView::class.java, "ringing_high_battery_alarm")
    }

    @Test
    fun pluggingInEndsTheLowAlarmOnlyAndUnpluggingTheFullOne() {
        val low = ringLow()
        val lowController = openedScreen(LowAlarmView::class.java)
        val lowScreen = lowController.get()
        // Unplugging during the low alarm only shows a toast. The low ringing flag stays set and
        // the screen stays open.
        phone.app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Charger Disconnected", ShadowToast.getTextOfLatestToast())
        assertEquals("activate", phone.settings.getKeyValues("ringing_low_battery_alarm", ""))
        assertFalse(lowScreen.isFinishing)
        set("chargerIsConnected" to "Branché")
        // Plugging in stops the low alarm and closes its screen. The toast uses the stored
        // chargerIsConnected text.
        phone.app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        assertStopped(low, "ringing_low_battery_alarm")
        assertEquals("Branché", ShadowToast.getTextOfLatestToast())
        assertTrue(lowScreen.isFinishing)
        lowController.destroy()
        // After the screen is destroyed, PowerConnectionReceiver must be the only receiver left
        // for ACTION_POWER_CONNECTED.
        assertEquals(listOf(PowerConnectionReceiver::class.java),
            shadowOf(phone.app).getReceiversForIntent(Intent(Intent.ACTION_POWER_CONNECTED)).map { it.javaClass })

        val high = ringHigh()
        val highScreen = openedScreen(AlarmView::class.java).get()
        // Unplugging is what ends the full alarm, and it also closes AlarmView.
        phone.app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        assertStopped(high, "ringing_high_battery_alarm")
        assertTrue(highScreen.isFinishing)
    }

    @Test
    fun alarmScreensShowTheStoredTextsOnlyWhenAllThreeAreSet() {
        set("lowBatteryAlarmIsRinging" to "Faible", "lowBatteryNote" to "Branchez", "stopAlarm" to "Arrêter")
        set("fullBatteryAlarmIsRinging" to "Pleine", "fullBatteryNote" to "")
        val low = Robolectric.buildActivity(LowAlarmView::class.java).setup().get()
        assertEquals(listOf("Faible", "Branchez", "Arrêter"),
            listOf(R.id.low_title_tv, R.id.low_subtitle_tv, R.id.low_stop_btn).map { low.findViewById<TextView>(it).text.toString() })
        val full = Robolectric.buildActivity(AlarmView::class.java).setup().get()
        assertEquals(listOf(R.string.full_battery_alarm_is_ringing,
            R.string.note_please_stop_alarm_button_or_unpluged_the_mobile_for_stop_alarm, R.string.stop_alarm).map(full::getString),
            listOf(R.id.alarm_main_title, R.id.alarm_subtitle, R.id.low_stop_btn).map { full.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun levelChangesAreSyncedOnlyWhenEnabledAndSignedIn() {
        val repository = ChargingUpdateRepository()
        /** The service writes in the background: this waits until the tick's level is synced, or 3 s. */
        fun syncedAfterTick(level: Int): List<Pair<String, Int>> {
            phone.tick(level)
            var synced = emptyList<Pair<String, Int>>()
            for (attempt in 1..100) {
                Thread.sleep(30)
                synced = runBlocking { repository.getChargingUpdates("sync@example.com") }.map { it.deviceId to it.batteryPercentage }
                // The loop stops as soon as any entry has this tick's level. When nothing should
                // sync it waits the full time.
                if (synced.any { it.second == level }) break
            }
            return synced
        }
        phone.launch(60)
        set("isSyncDeviceEnabled" to "true")
        // Signed out, nothing is synced even with syncing enabled.
        assertEquals(emptyList<Any>(), syncedAfterTick(59))
        FirebaseAuth.getInstance().currentUser = FirebaseUser("sync@example.com")
        // After sign-in the entry is keyed by the ANDROID_ID that Phone set.
        assertEquals(listOf("phone-1" to 58), syncedAfterTick(58))
        set("isSyncDeviceEnabled" to "false")
        // With syncing disabled the stored entry keeps 58 and is not updated to 57.
        assertEquals(listOf("phone-1" to 58), syncedAfterTick(57))
    }
}
