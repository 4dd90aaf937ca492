/*
 * Reacts to charger plug and unplug broadcasts by showing a short toast and then calling the
 * matching callback from its owner. The toast text comes from the preferences store, with a fixed
 * English message when nothing is stored.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.receviers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.lanlerel.lowbatteryalarm.chargealarm.utils.Constants
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper

class PowerConnectionReceiver(
    val dbHelper: DbHelper,
    val onPowerDisConnected: () -> Unit,
    val onPowerConnected: () -> Unit
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {

        // Any other action, or a null intent, matches no branch, so no toast is shown and neither
        // callback runs.
        when (intent?.action) {
            Intent.ACTION_POWER_CONNECTED -> {
                val message  = dbHelper.getKeyValues(Constants.chargerIsConnected, "")
                Toast.makeText(context, if (message.isNullOrEmpty()) "Charger Connected" else message, Toast.LENGTH_SHORT).show()
                onPowerConnected()
            }

            Intent.ACTION_POWER_DISCONNECTED -> {
                val message  = dbHelper.getKeyValues(Constants.chargerIsDisconnected, "")
                Toast.makeText(context, if (message.isNullOrEmpty()) "Charger Disconnected" else message, Toast.LENGTH_SHORT).show()
                onPowerDisConnected()
            }
        }

    }
}
