/*
 * Starts BatteryAlarmService as a foreground service each time the launcher activity is created.
 * The activity sets no layout of its own, so bringing the service up is all it does.
 */
package com.lanlerel.lowbatteryalarm.chargealarm

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lanlerel.lowbatteryalarm.chargealarm.background_service.BatteryAlarmService

/**
 * The launcher. It starts the battery monitoring service in the foreground.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on every onCreate, including a recreate, so the start request can be sent more
        // than once.
        ContextCompat.startForegroundService(this, Intent(this, BatteryAlarmService::class.java))
    }
}
