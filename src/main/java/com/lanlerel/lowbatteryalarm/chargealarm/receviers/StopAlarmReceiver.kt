/*
 * Calls the stop callback when a broadcast with the stop-alarm action arrives. Every other action
 * is ignored.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.receviers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class StopAlarmReceiver (
    val stopBatteryAlarm: () -> Unit,
    val startBatteryAlarm: () -> Unit
    ): BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm" -> {
                stopBatteryAlarm()
            }
        }
    }
}
