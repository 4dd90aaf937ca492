/*
 * Shows a full-screen alarm that ends either when the user taps the stop button or when a charger
 * is connected; both exits send the StopAlarm broadcast action and then finish the activity. The
 * charger receiver is a field registered once in onCreate and removed in onDestroy, so it stays
 * active across pause and resume. onCreate also reads the three screen texts through DbHelper,
 * hides the system bars and turns back presses into no-ops.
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

class LowAlarmView : AppCompatActivity() {


    lateinit var lowTitleView: TextView
    lateinit var lowSubtitleView: TextView
    lateinit var lowButton: Button

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var dbHelper: DbHelper

    /**
     * A field initializer, so the receiver exists before onCreate registers it; its sendBroadcast
     * and finish calls act on this activity.
     */
    private val chargerReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_POWER_CONNECTED) {


                // Same action string as the stop button below; keep them identical so both exits
                // are seen alike.
                val stopAlarmIntent = Intent("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm")
                sendBroadcast(stopAlarmIntent)

                // Finish the activity
                finish()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreferences =
            applicationContext.getSharedPreferences("your_preference_name", Context.MODE_PRIVATE)
        dbHelper = DbHelper(sharedPreferences)


        enableEdgeToEdge()


        setContentView(R.layout.activity_low_alarm_view)

        val filter = IntentFilter().apply {
            // Only ACTION_POWER_CONNECTED passes this filter, which is the one action onReceive
            // acts on.
            addAction(Intent.ACTION_POWER_CONNECTED)
        }
        // Registered once in onCreate rather than on each resume, so a connected charger is
        // noticed even while this screen is paused; removed in onDestroy.
        registerReceiver(chargerReceiver, filter)

        // Hide the system bars once the window is attached
        val decorView: View = window.decorView
        decorView.post {
            // From API 30 the insets controller hides both bar types; a swipe shows them briefly
            // and they hide again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.apply {
                    hide(WindowInsets.Type.systemBars())
                    systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                // Pre-API-30 path with the deprecated flags; IMMERSIVE_STICKY gives the same
                // swipe-to-peek behaviour.
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }


        lowTitleView = findViewById(R.id.low_title_tv)
        lowSubtitleView = findViewById(R.id.low_subtitle_tv)
        lowButton = findViewById(R.id.low_stop_btn)

        val titleStr: String? = dbHelper.getKeyValues("lowBatteryAlarmIsRinging", "")
        val subtitleStr: String? = dbHelper.getKeyValues("lowBatteryNote","")
        val stopBtnStr: String? = dbHelper.getKeyValues("stopAlarm","")

        // Texts are applied only if all three are non-empty; if, say, "lowBatteryNote" returns "",
        // every view keeps its layout text.
        if (!titleStr.isNullOrEmpty() && !subtitleStr.isNullOrEmpty() && !stopBtnStr.isNullOrEmpty()){
            lowTitleView.text = titleStr
            lowSubtitleView.text = subtitleStr
            lowButton.text = stopBtnStr

        }



        lowButton.setOnClickListener {
            val stopAlarmIntent = Intent("com.lanlerel.lowbatteryalarm.chargealarm.StopAlarm")
            sendBroadcast(stopAlarmIntent)
            finish()
        }


        // Back navigation is disabled while the alarm is shown
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Empty body swallows the press; the callback was created enabled and is tied to this
            // activity's lifecycle.
            override fun handleOnBackPressed() {
            }
        })



    }

    override fun onDestroy() {
        // Matches the single registration in onCreate and runs before super.onDestroy, while the
        // activity can still unregister it.
        unregisterReceiver(chargerReceiver)
        super.onDestroy()
    }
}
