/*
 * Holds the string keys under which alarm state, alarm text, settings and battery readings are
 * stored through the preferences helper, plus labels for kinds of audio output device. Each value
 * equals its own name, so a reader and a writer share data only when both use the same constant or
 * the same literal.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.utils

object Constants {

    const val low_battery_alarm = "low_battery_alarm"

    const val high_battery_alarm = "high_battery_alarm"

    const val activate = "activate"

    const val deactivate = "deactivate"

    const val ringing_low_battery_alarm = "ringing_low_battery_alarm"

    const val ringing_high_battery_alarm = "ringing_high_battery_alarm"

    const val activating_low_alarm = "activating_low_alarm"

    const val activating_high_alarm = "activating_high_alarm"

    var set_high_percent = "set_high_percent"

    const val set_low_percent = "set_low_percent"

    const val low_battery_alarm_tigger = "low_battery_alarm_tigger"

    const val high_battery_alarm_tigger = "high_battery_alarm_tigger"

    //  for settings

    const val alarm_Volume = "alarm_Volume"

    const val alarm_ringtone = "alarm_ringtone"

    const val alarm_vibration = "alarm_vibration"

    const val alarm_silent_mode = "alarm_silent_mode"

    const val alarm_Volume_running = "alarm_Volume_running"

    const val alarm_ringtone_running = "alarm_ringtone_running"

    const val alarm_vibration_running = "alarm_vibration_running"

    const val alarm_silent_mode_running = "alarm_silent_mode_running"

    /**
     * Fourteen of the names in this group are also matched as literal map keys by
     * DbHelper.mappingStringToSharedPreferences when it copies incoming data, so a value changed
     * here no longer lines up with the key the data arrives under.
     */
    const val batteryAlarm = "batteryAlarm"
    const val fullyChargedTitle = "fullyChargedTitle"  // title of Full Battery Alarm
    const val batteryMonitorActive = "batteryMonitorActive"
    const val fullBatteryAlarmIsRinging = "fullBatteryAlarmIsRinging"
    const val lowBatteryAlarmIsRinging = "lowBatteryAlarmIsRinging"
    const val fullBatteryChargingAlarm = "fullBatteryChargingAlarm" // on & off
    const val lowBatteryNote = "lowBatteryNote"
    const val fullBatteryNote = "fullBatteryNote"
    const val lowBatteryAlarmTitle = "lowBatteryAlarmTitle"
    const val lowBatteryWarning = "lowBatteryWarning"
    /**
     * PowerConnectionReceiver shows these two values as toast text on plug and unplug, and a
     * missing or empty value gives its built-in message.
     */
    const val chargerIsConnected = "chargerIsConnected"
    const val chargerIsDisconnected = "chargerIsDisconnected"
    const val batteryLevel = "batteryLevel"
    const val batteryLastUpdate = "batteryLastUpdate"
    const val stopAlarm = "stopAlarm"
    const val ringing_alarm = "ringing_alarm"
    const val isSyncDeviceEnabled = "isSyncDeviceEnabled"
    /**
     * Labels for kinds of audio output device.
     */
    const val UNKNOWN = "UNKNOWN"
    const val AIRPODS = "AIRPODS"
    const val WEARABLE_HEADSET = "WEARABLE_HEADSET"
    const val HEADPHONES = "HEADPHONES"
    const val HANDSFREE = "HANDSFREE"
    const val CAR_AUDIO = "CAR_AUDIO"
    const val LOUDSPEAKER = "LOUDSPEAKER"
    const val lastUpdateBatteryLevel = "lastUpdateBatteryLevel"


}
