/*
 * Shows a full-screen alarm that ends either when the user taps the stop button or when the
 * charger is unplugged; both exits send the same StopAlarm broadcast action and then finish the
 * activity. onCreate reads the three screen texts through DbHelper, builds the unplug receiver,
 * hides the system bars and disables back navigation. onResume registers the receiver for
 * power-disconnected events and onPause removes it, so unplugging is only noticed between those
 * two calls.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.lanlerel.lowbatteryalarm.chargealarm.R
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper

class AlarmView : AppCompatActivity() {


    lateinit var highTitleView: TextView
    lateinit var highSubtitleView: TextView
    lateinit var highButton: Button


    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var dbHelper: DbHelper

    /**
     * Built in onCreate, which always runs before the first onResume, so registration in onResume
     * never sees it uninitialized.
     */
    private lateinit var batteryReceiver: BroadcastReceiver





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences =
            applicationContext.getSharedPreferences("your_preference_name", Context.MODE_PRIVATE)
        // The three texts shown below are read through this helper.
        dbHelper = DbHelper(sharedPreferences)



        enableEdgeToEdge()
        setContentView(R.layout.activity_alarm_view)


        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The filter adds only ACTION_POWER_DISCONNECTED, so any other intent reaching
                // this receiver is ignored.
                if (intent?.action == Intent.ACTION_POWER_DISCONNECTED) {

                    // Keep this action string identical to the stop button's, so receivers of it
                    // see both exits alike.
                    val stopAlarmIntent = Intent("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm")
                    sendBroadcast(stopAlarmIntent)

                    finish()
                }
            }
        }

        // Hide the system bars once the window is attached
        val decorView: View = window.decorView
        decorView.post {
            // From API 30 the window's insets controller hides status and navigation bars; a swipe
            // shows them briefly and they hide again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.apply {
                    hide(WindowInsets.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Older versions use the deprecated visibility flags, where IMMERSIVE_STICKY gives
                // the same swipe-to-peek behaviour.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }


        highTitleView = findViewById(R.id.alarm_main_title)
        highSubtitleView = findViewById(R.id.alarm_subtitle)
        highButton = findViewById(R.id.low_stop_btn)

        val titleStr: String? = dbHelper.getKeyValues("fullBatteryAlarmIsRinging", "")
        val subtitleStr: String? = dbHelper.getKeyValues("fullBatteryNote","")
        val stopBtnStr: String? = dbHelper.getKeyValues("stopAlarm","")



        // All-or-nothing: if any of the three values is null or empty, for example "stopAlarm"
        // returns "", none of the views change and the layout's own texts stay.
        if (!titleStr.isNullOrEmpty() && !subtitleStr.isNullOrEmpty() && !stopBtnStr.isNullOrEmpty()){

            highButton.text = stopBtnStr
            highSubtitleView.text = subtitleStr
            highTitleView.text = titleStr

        }

        // Set up the stop alarm button
        highButton.setOnClickListener {
            val stopAlarmIntent = Intent("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm")
            sendBroadcast(stopAlarmIntent)
            finish()
        }


        // Back navigation is disabled while the alarm is shown
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // An empty body consumes the press, and the callback is created enabled, so back does
            // nothing while this activity is active.
            override fun handleOnBackPressed() {
            }
        })

    }

    override fun onResume() {
        super.onResume()


        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Registered on every resume; onPause removes it, so each registration is paired with one
        // removal.
        registerReceiver(batteryReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; catching it keeps onPause from crashing in that case.
            unregisterReceiver(batteryReceiver)
        } catch (e: IllegalArgumentException) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

}
