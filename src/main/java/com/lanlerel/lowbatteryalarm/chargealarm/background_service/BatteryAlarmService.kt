/*
 * Runs a foreground service that polls the battery every two seconds on a background HandlerThread
 * and raises a low or high alarm when the level equals a saved threshold. Each pass reads the
 * level and charging state and compares them with thresholds and flags held by DbHelper. On a
 * match it plays a looping ringtone, vibrates, opens an alarm screen and posts a notification,
 * then refreshes the ongoing notice and hands the level to the charging history updater. Saved
 * keys link the steps: "ringing_*" flags mark which alarm is sounding, "last_triggered_*" markers
 * keep one threshold from firing twice, and "last_battery_level" limits sync uploads to level
 * changes. Alarms end through onStopAlarm, or through onConnected and onDisconnected when the
 * charger state makes an alarm moot; onDestroy stops polling, unregisters both receivers and
 * releases the player.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.background_service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.lanlerel.lowbatteryalarm.chargealarm.MainActivity
import com.lanlerel.lowbatteryalarm.chargealarm.R
import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingUpdateModel
import com.lanlerel.lowbatteryalarm.chargealarm.receviers.PowerConnectionReceiver
import com.lanlerel.lowbatteryalarm.chargealarm.receviers.StopAlarmReceiver
import com.lanlerel.lowbatteryalarm.chargealarm.utils.Constants
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper
import com.lanlerel.lowbatteryalarm.chargealarm.utils.HapticFeedbackManager
import com.lanlerel.lowbatteryalarm.chargealarm.utils.HelperFunction
import com.lanlerel.lowbatteryalarm.chargealarm.view.AlarmView
import com.lanlerel.lowbatteryalarm.chargealarm.view.LowAlarmView

import java.sql.Timestamp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.ChargingHistoryUpdater
import unnamed.ChargingUpdateHelper
import unnamed.ChargingUpdateRepository

/**
 * Started service whose monitoring runs from onStartCommand to onDestroy; onBind returns null, so
 * clients cannot bind to it.
 */
class BatteryAlarmService : Service() {
    /**
     * Shared by startForeground and updateServiceNotification, so each refresh replaces the same
     * ongoing notice; alarm notices use 1001 and 1002 so they appear beside it.
     */
    private val SERVICE_NOTIFICATION_ID = 1000
    /**
     * Low-importance channel for the ongoing status notice.
     */
    private val CHANNEL_ID = "battery_alarm_channel"
    /**
     * High-importance channel, used only by showNotification for alarm notices.
     */
    private val ALARM_CHANNEL_ID = "alarm_channel"
    private val CHANNEL_NAME = "Battery Alarm"
    /**
     * Public and reassignable: initializeMediaPlayer swaps in a new instance each time an alarm
     * sounds.
     */
    var mediaPlayer = MediaPlayer()


    private lateinit var sharedPreferences: SharedPreferences
    private var isMonitoring = false
    /**
     * True only while the current player has finished prepare(); handleLowBattery and
     * handleHighBattery check it before start, and releaseMediaPlayer and initializeMediaPlayer
     * clear it.
     */
    private var isMediaPlayerPrepared = false
    private var alreadyAlarmTrigger = false
    private lateinit var stopAlarmReceiver: StopAlarmReceiver
    private lateinit var powerConnectionReceiver: PowerConnectionReceiver
    /**
     * Delay in milliseconds from the end of one poll to the start of the next.
     */
    private val monitoringInterval = 2000L
    private lateinit var dbHelper: DbHelper
    private lateinit var hapticFeedbackManager: HapticFeedbackManager
    private lateinit var chargingHistoryUpdater: ChargingHistoryUpdater
    private lateinit var chargingUpdateRepository: ChargingUpdateRepository
    private lateinit var chargingUpdateHelper: ChargingUpdateHelper

    /**
     * The thread is started while the service object is built, so backgroundHandler can take its
     * looper at once; onDestroy quits it.
     */
    private val handlerThread = HandlerThread("BatteryCheckThread").apply { start() }
    private val backgroundHandler = Handler(handlerThread.looper)
    /**
     * Reschedules itself after each pass while isMonitoring is true; clearing the flag also keeps
     * a pass that is already running from posting another.
     */
    private val batteryCheckRunnable= object : Runnable{
        override fun run() {

            if (isMonitoring){
                checkBatteryStatus()
                // updateHistoryStatus reads the battery again on its own instead of reusing the
                // values read in checkBatteryStatus.
                updateHistoryStatus()
                backgroundHandler.postDelayed(this, monitoringInterval)
            }
        }

    }

    /**
     * Builds the helpers in dependency order: the preferences feed DbHelper, DbHelper feeds the
     * power receiver, and the repository feeds the update helper.
     */
    override fun onCreate() {
        // Initialize shared preferences
        sharedPreferences = applicationContext.getSharedPreferences(
            "your_preference_name",
            MODE_PRIVATE
        )
        dbHelper= DbHelper(sharedPreferences)

        // Initialize ChargingHistoryUpdater
        chargingHistoryUpdater = ChargingHistoryUpdater(applicationContext)
        hapticFeedbackManager = HapticFeedbackManager(applicationContext)
        // Method references let the receiver call back into this service when the charger is
        // unplugged or plugged in.
        powerConnectionReceiver=PowerConnectionReceiver(dbHelper,::onDisconnected,::onConnected)
        chargingUpdateRepository = ChargingUpdateRepository()
        chargingUpdateHelper = ChargingUpdateHelper(chargingUpdateRepository)
        // This listener is set on the first player only; initializeMediaPlayer builds new players
        // with synchronous prepare() and no listener, so it does not run for them.
        mediaPlayer.setOnPreparedListener {
            isMediaPlayerPrepared = true
            Log.d("___MediaPlayer___", " initializing MediaPlayer")
            mediaPlayer.start()
        }


        val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager
         val batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Push the current level once when the service is created
        if(dbHelper.getKeyValues("isSyncDeviceEnabled", "false").toBoolean()) {
            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val deviceName = Build.MANUFACTURER + " " + Build.MODEL
            // A missing email becomes an empty string, so the model always receives a non-null
            // value.
            val userEmail = chargingUpdateHelper.getUserEmailId() ?: ""
            val lastUpdated = Timestamp(System.currentTimeMillis())

            val chargingUpdateModel = ChargingUpdateModel(androidId, deviceName, "Smartphone", userEmail, batteryLevel, lastUpdated)
            chargingUpdateHelper.saveBatteryUpdates(chargingUpdateModel)
        }

         // Created here but registered only in onStartCommand, for the StopAlarm and StartAlarm
         // actions.
         stopAlarmReceiver= StopAlarmReceiver(::onStopAlarm, ::onStartAlarm)
        super.onCreate()
    }

    /**
     * Called on every onStartCommand; creating a channel with an existing ID leaves its importance
     * unchanged, and below API 26 there are no channels, so nothing happens.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW

            NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                importance
            ).apply {
                description = "Battery monitoring service channel"
                enableVibration(true)
                getSystemService(NotificationManager::class.java).createNotificationChannel(this)
            }

            // Both channels share CHANNEL_NAME, so they appear under the same label in system
            // settings.
            NotificationChannel(
                ALARM_CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alarm monitoring service channel"
                enableVibration(true)
                getSystemService(NotificationManager::class.java).createNotificationChannel(this)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    fun onStartAlarm(){

    }


    /**
     * Each start command repeats channel setup, receiver registration and startForeground;
     * startBatteryMonitoring ignores repeats while polling is active.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()

        // Register StopAlarmReceiver
        val intentFilter = IntentFilter().apply {
            addAction("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm")
            addAction("com.lanlerel.lowbatteryalarm.chargealarm.StartAlarm")
        }
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
        ContextCompat.registerReceiver(
            this,
            stopAlarmReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Register PowerConnectionReceiver
        val powerConnectionFilter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Power connect and disconnect are system broadcasts, passed to onConnected and
        // onDisconnected through the receiver.
        registerReceiver(powerConnectionReceiver, powerConnectionFilter)

        startForegroundService()
        startBatteryMonitoring()
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY
    }

    /**
     * The first notice uses CHANNEL_ID and SERVICE_NOTIFICATION_ID; the first poll replaces its
     * text through updateServiceNotification.
     */
    private fun startForegroundService() {
        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Battery Monitor Active")
            .setContentText("Monitoring battery status...")
            .setSmallIcon(R.drawable.ic_bg_service_small)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
     // A failure to enter the foreground is only logged; onStartCommand still goes on to start
     // polling.
     try {
         startForeground(SERVICE_NOTIFICATION_ID, notification)
     }catch (ex:Exception){
         Log.e("EXCEPTION_RECEIVED", "onStartCommand: ${ex} " )
     }
    }

    /**
     * The guard keeps a repeated start command from queueing a second copy of the runnable, which
     * would double the polling rate.
     */
    private fun startBatteryMonitoring() {
        if (!isMonitoring) {
            isMonitoring = true
            backgroundHandler.post(batteryCheckRunnable)
        }
    }

    /**
     * Clears the flag before removing callbacks so a pass already running on the handler thread
     * does not post itself again.
     */
    private fun stopBatteryMonitoring() {
        isMonitoring = false
        backgroundHandler.removeCallbacks(batteryCheckRunnable)
    }

    /**
     * Runs on the handler thread every poll; alarms fire only on an exact match with the saved
     * percentage, so a level that skips past the threshold between polls fires nothing.
     */
    private fun checkBatteryStatus() {
        val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager
        val level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        // Below API 26 charging always reads false, so the high alarm cannot fire there and the
        // low alarm ignores the charger.
        val isCharging = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) == BatteryManager.BATTERY_STATUS_CHARGING
        } else {
            false
        }

        val sPLow = dbHelper.getKeyValues("set_low_percent", "")
        val sPHigh = dbHelper.getKeyValues(Constants.set_high_percent, "")
        val lowAlarm= dbHelper.getKeyValues("activating_low_alarm", "")
        val highAlarm= dbHelper.getKeyValues("activating_high_alarm", "")
        val isVibration=dbHelper.getKeyValues("alarm_vibration","false").toBoolean()
        val isSilentMode=dbHelper.getKeyValues("alarm_silent_mode","false").toBoolean()
        // -1 marks an unset threshold and never equals a battery percentage; a stored value that
        // is not an integer makes toInt throw.
        val sPLowInt = if (!sPLow.isNullOrEmpty()) sPLow.toInt() else -1
        val sPHighInt = if (!sPHigh.isNullOrEmpty()) sPHigh.toInt() else -1
        // Check low battery alarm
        if (level == sPLowInt && !isCharging) {
            if (!lowAlarm.isNullOrEmpty()) {
                val lastLowAlarmLevel = dbHelper.getKeyValues("last_triggered_low", "")
                if(lastLowAlarmLevel!=level.toString()){
                    // The ringing flag must be saved before triggerAlarm, which reads it to pick
                    // the low alarm screen.
                    dbHelper.saveKeyValue("ringing_low_battery_alarm", "activate")
                    dbHelper.saveKeyValue("last_triggered_low", level.toString())
                    triggerAlarm(isVibration,isSilentMode)
                    handleLowBattery(level)

                }

            }

        }

        // Check high battery alarm
        if (level == sPHighInt && isCharging) {

            // Mirrors the low check but needs the charger connected; triggerAlarm shows the high
            // screen only when ringing_low_battery_alarm is empty.
            if (!highAlarm.isNullOrEmpty()) {
                val lastHighAlarmLevel = dbHelper.getKeyValues("last_triggered_high", "")
                if(lastHighAlarmLevel!=level.toString()){
                    dbHelper.saveKeyValue("ringing_high_battery_alarm", "activate")
                    dbHelper.saveKeyValue("last_triggered_high", level.toString())
                    triggerAlarm(isVibration,isSilentMode)
                    handleHighBattery(level)
                }
            }
        }

        // last_battery_level is written only while sync is on, so with sync off it keeps its old
        // value and enabling sync uploads the next differing level at once.
        val previousLevel = dbHelper.getKeyValues("last_battery_level", "")
        val syncDeviceEnabled = dbHelper.getKeyValues("isSyncDeviceEnabled", "false").toBoolean()

        Log.d("storage", "toggleBatteryMonitoring arguments  --- gets activating")
        if (previousLevel != level.toString()) {

            if(syncDeviceEnabled) {
                Log.d("storage", "toggleBatteryMonitoring arguments  --- gets activated")
                dbHelper.saveKeyValue("last_battery_level", level.toString())

                // Save the update when the new level differs from the previous one
                val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
                val userEmail = chargingUpdateHelper.getUserEmailId() ?: ""
                val lastUpdated = Timestamp(System.currentTimeMillis())

                val chargingUpdateModel = ChargingUpdateModel(androidId, deviceName, "Smartphone", userEmail, level, lastUpdated)
                chargingUpdateHelper.saveBatteryUpdates(chargingUpdateModel)
            }
        }

        // Clear the last-triggered marker once the level leaves the threshold
        if (level != sPLowInt) dbHelper.removeKeyValue("last_triggered_low")
        // Like the low marker, this runs after the checks above, so a marker saved in this pass
        // survives until a later poll sees a different level.
        if (level != sPHighInt) dbHelper.removeKeyValue("last_triggered_high")


        // Refreshed on every poll, even when nothing changed, so the ongoing notice always shows
        // the latest percentage.
        updateServiceNotification(level, isCharging)

    }

    /**
     * Level and charging state are read on the handler thread and passed by value into a coroutine
     * on Dispatchers.IO, so the suspending history update does not delay the next poll.
     */
    private fun updateHistoryStatus() {
        val batteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager
        val level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        val isCharging = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) == BatteryManager.BATTERY_STATUS_CHARGING
        } else {
            false
        }

        // Use a coroutine to call the suspending function
        CoroutineScope(Dispatchers.IO).launch { // Launching a coroutine on the IO dispatcher
            Log.d("UPDATED BATTERY", "updateHistoryStatus: Batter Level")
            chargingHistoryUpdater.updateChargingHistory(level, isCharging)
        }
    }
    /**
     * If either saved string is missing, both fall back to defaults, so a custom title never
     * appears beside a default message.
     */
    private fun handleLowBattery(level: Int) {
        var title =dbHelper.getKeyValues("lowBatteryWarning", "")
        var desc=dbHelper.getKeyValues("batteryAlarm", "")
        if(desc.isNullOrEmpty() || title.isNullOrEmpty()){
            title="Battery Level"
            desc="Low Battery Warning"
        }
        Log.d("ringtone", "the low battery alarm is ringing")
        // Only a player that initializeMediaPlayer prepared may start: in silent mode, or after a
        // failed setup, it is still the idle, stopped or released one.
        if (isMediaPlayerPrepared) mediaPlayer.start()

        // showNotification takes (title, message), so the saved description becomes the heading
        // and the title the body; ID 1001 keeps the low notice apart from the high one.
        showNotification(desc,title,1001)
        Toast.makeText(applicationContext, "Low Battery Alarm Triggered", Toast.LENGTH_SHORT).show()
    }

    private fun handleHighBattery(level: Int) {
        var title =dbHelper.getKeyValues("fullBatteryChargingAlarm", "")
        var desc=dbHelper.getKeyValues("batteryAlarm", "")
        if(desc.isNullOrEmpty() || title.isNullOrEmpty()){
            title="Battery Charging Alarm"
            desc="Battery Alarm"
        }
        // With no saved volume, initializeMediaPlayer prepares the player without starting it, so
        // this call is what makes the ringtone sound; on a player that is already playing it
        // changes nothing.
        if (isMediaPlayerPrepared) mediaPlayer.start()

        // ID 1002, so a high notice does not replace a low one.
        showNotification(desc,title,1002)

        Toast.makeText(applicationContext, "High Battery Alarm Triggered", Toast.LENGTH_SHORT).show()
    }

    /**
     * With the defaults and a level of 57, the heading reads "Battery Monitor Active" and the body
     * "Battery Level : 57 %"; posting under SERVICE_NOTIFICATION_ID replaces the foreground notice
     * rather than adding one.
     */
    private fun updateServiceNotification(batteryLevel: Int, isCharging: Boolean) {
        var title =dbHelper.getKeyValues("batteryLevel", "")
        var desc=dbHelper.getKeyValues("batteryMonitorActive", "")
        if(desc.isNullOrEmpty() || title.isNullOrEmpty()){
          title="Battery Level"
          desc="Battery Monitor Active"
        }

        val intent = Intent(applicationContext, MainActivity::class.java)
        // Request code 0 and the same intent are used in showNotification as well, so
        // FLAG_UPDATE_CURRENT makes both share one PendingIntent; from API 31 a mutability flag is
        // required, hence FLAG_IMMUTABLE there.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(desc)
            .setContentText(title+" : $batteryLevel %")
            .setSmallIcon(R.drawable.ic_bg_service_small)
            .setLocalOnly(true)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        getSystemService(NotificationManager::class.java)
            .notify(SERVICE_NOTIFICATION_ID, notification)
    }

    /**
     * Alarm notices use the high-importance channel, open MainActivity when tapped and then cancel
     * themselves.
     */
    private fun showNotification(title: String, message: String, notificationId: Int) {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
Log.d("Trigger Notification","showNotification: the alarm notification is showing ${title} and ${message} ")
        getSystemService(NotificationManager::class.java).notify(
            notificationId,
            NotificationCompat.Builder(this, ALARM_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_bg_service_small)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        )
    }


    /**
     * Polling stops before the thread quits, so no pass is left queued; "ServiceStarted" is
     * written straight to the preferences, not through DbHelper.
     */
    override fun onDestroy() {
        stopBatteryMonitoring()
        handlerThread.quitSafely()
        unregisterReceiver(stopAlarmReceiver)
        unregisterReceiver(powerConnectionReceiver)
        sharedPreferences.edit().putBoolean("ServiceStarted", false).apply()

        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sound and vibration run whether or not the app is in the foreground; the alarm screen opens
     * only when it is, chosen by the ringing_low_battery_alarm flag that checkBatteryStatus sets
     * just before this call.
     */
    private fun triggerAlarm(isVibration:Boolean, isSilent:Boolean) {
        if(isVibration)
        {
            if (hapticFeedbackManager.hasVibrator()) {
                // Vibration keeps going until onStopAlarm, onConnected or onDisconnected stops it.
                hapticFeedbackManager.startContinuousVibration()
            }
        }

        if(HelperFunction.isAppOnForeground(applicationContext))
        {
            if(!isSilent){
                Log.d("silent alarm", "triggerAlarm:")
                initializeMediaPlayer()
            }
            // Start the matching alarm screen using an explicit intent
            if(!dbHelper.getKeyValues("ringing_low_battery_alarm", "").isNullOrEmpty())
            {
                val lowAlarmIntent = Intent(applicationContext, LowAlarmView::class.java)
                // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a service
                // context, not from an activity.
                lowAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(lowAlarmIntent)
            }
            else
            {
                val highAlarmIntent = Intent(applicationContext, AlarmView::class.java)
                highAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(highAlarmIntent)
            }



        }
        else{
            // In the background only sound and vibration run; no alarm screen opens.
            if(!isSilent) {
                Log.d("silent alarm", "triggerAlarm:")

                    initializeMediaPlayer()

            }
        }


    }

    /**
     * Sets up a looping ringtone on the alarm stream and starts it here only when a volume is
     * saved.
     */
    private fun initializeMediaPlayer() {
        // Release any existing MediaPlayer instance
        mediaPlayer.release()
        isMediaPlayerPrepared = false
        val context = applicationContext

        // Get default ringtone and saved preferences
        val defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
        val ringtoneUri = dbHelper.getKeyValues("alarm_ringtone", "").toString()
        val getVolume = dbHelper.getKeyValues("alarm_Volume", "").toString()
        // A saved ringtone URI takes precedence over the system default ringtone; an empty saved
        // value means the default is used.
        var uri = if (ringtoneUri.isNotEmpty()) Uri.parse(ringtoneUri) else defaultRingtone

        try {
            // Create and configure a new MediaPlayer
            mediaPlayer = MediaPlayer().apply {
                // The stream type must be set before prepare() to take effect; prepare() blocks
                // the handler thread until the source is ready.
                setAudioStreamType(AudioManager.STREAM_ALARM)
                setDataSource(applicationContext, uri)
                isLooping = true
                prepare()
            }
            isMediaPlayerPrepared = true

            // Set volume based on the saved preference
            if(getVolume.isNotEmpty()) {
                Log.d("alarmVolume", "The ringing volume of the alarm is ${getVolume}")
                try {
                    val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)

                    // Saved volume is a percentage
                    val volume = getVolume.toInt()

                    // Set system volume to percentage of max
                    val systemVolume = (volume * maxVolume) / 100
                    // This changes the device-wide alarm volume, not only this player's.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, systemVolume, AudioManager.FLAG_PLAY_SOUND)

                    // Scale the MediaPlayer volume by the same percentage
                    val normalizedVolume = volume / 100f
                    mediaPlayer.setVolume(normalizedVolume, normalizedVolume)

                    Log.d("alarmVolume", "Set system volume: $systemVolume/$maxVolume, MediaPlayer volume: $normalizedVolume")
                    mediaPlayer.start()  // Start after the volume is set
                } catch (e: Exception) {
                    // A volume failure is logged by itself; the player stays prepared but is not
                    // started here.
                    Log.e("MediaPlayer", "Error setting volume", e)
                }
            }
        } catch (e: Exception) {
            // Any setup failure ends here with isMediaPlayerPrepared still false, so the start
            // calls in handleLowBattery and handleHighBattery are skipped.
            Log.e("MediaPlayer", "Error initializing MediaPlayer", e)
        }
    }

    /**
     * Stops without releasing; a stopped player cannot start again until it is prepared again,
     * which is why the flag is cleared. If stop throws, the flag keeps its old value.
     */
    private fun releaseMediaPlayer() {
        try {
            Log.d("___MediaPlayer___", "  MediaPlayer")
            mediaPlayer.stop()
            isMediaPlayerPrepared = false
            Log.d("___MediaPlayer___", "  MediaPlayer null")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Stops vibration and sound, then clears both ringing flags, so the next triggerAlarm chooses
     * its screen from scratch.
     */
    fun onStopAlarm(){
        if(hapticFeedbackManager.isVibrating())
        {
            if(hapticFeedbackManager.hasVibrator())
            {
                hapticFeedbackManager.stopVibration()
            }
        }
        releaseMediaPlayer()
        // Each flag is checked separately because either alarm, or both, may be marked as ringing.
        if(dbHelper.getKeyValues("ringing_low_battery_alarm","").toString().length>0)
        {
            Log.d("Alarm Manager", "onStopAlarm: ringing_low_battery_alarm gets stops ")
            dbHelper.removeKeyValue("ringing_low_battery_alarm")

        }
        if(dbHelper.getKeyValues("ringing_high_battery_alarm","").toString().length>0 )
        {
            Log.d("Alarm Manager", "onStopAlarm: ringing_high_battery_alarm gets stops ")
            dbHelper.removeKeyValue("ringing_high_battery_alarm")

        }

    }
    /**
     * A high alarm fires only while charging, so unplugging ends it; a ringing low alarm is left
     * running.
     */
    fun onDisconnected(){
            if(dbHelper.getKeyValues("ringing_high_battery_alarm","").toString().length>0 )
            {
                if(hapticFeedbackManager.isVibrating())
                {
                    if(hapticFeedbackManager.hasVibrator())
                    {
                        hapticFeedbackManager.stopVibration()
                    }
                }
                releaseMediaPlayer()
                Log.d("Alarm Manager", "onStopAlarm: ringing_high_battery_alarm gets stops ")
                dbHelper.removeKeyValue("ringing_high_battery_alarm")
            }


    }

    /**
     * Plugging in ends a ringing low alarm, which fires only while unplugged; a high alarm keeps
     * ringing.
     */
    fun onConnected(){
        if(dbHelper.getKeyValues("ringing_low_battery_alarm","").toString().length>0)
        {
            if(hapticFeedbackManager.isVibrating())
            {
                if(hapticFeedbackManager.hasVibrator())
                {
                    hapticFeedbackManager.stopVibration()
                }
            }
            releaseMediaPlayer()
            Log.d("Alarm Manager", "onStopAlarm: ringing_low_battery_alarm gets stops ")
            dbHelper.removeKeyValue("ringing_low_battery_alarm")
        }
    }
}
