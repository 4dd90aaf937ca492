package unnamed

import android.content.Context
import com.lanlerel.lowbatteryalarm.chargealarm.data.ChargingHistoryDBManager
import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingHistoryModel

/**
 * At most one record is open at a time; a record whose chargeStopPercentage is 0 counts as open.
 */
class ChargingHistoryUpdater(private val context: Context) {
    private val dbManager: ChargingHistoryDBManager = ChargingHistoryDBManager.getInstance(context)

    suspend fun updateChargingHistory(batteryLevel: Int, batteryState: Boolean) {
        val lastChargingHistory = dbManager.getLastChargingHistory()

        // A true state starts a record only when none exists or the last one is closed, so
        // repeated charging events add no duplicates.
        if (batteryState) {
            // Charging is starting
            if (lastChargingHistory == null || lastChargingHistory.chargeStopPercentage != 0) {
                // Start a new charging history record
                val chargingHistory = ChargingHistoryModel(
                    plugChargeTime = System.currentTimeMillis(),
                    chargeStartPercentage = batteryLevel,
                    // Set other fields to initial values
                    unplugChargeTime = 0, // Will be updated later
                    chargeStopPercentage = 0, // Will be updated later
                    totalChargeTime = 0, // Will be updated later
                    chargePercentage = 0 // Will be updated later
                )
                // Insert the new record into the database
                dbManager.insertChargingHistory(chargingHistory)
            }
        } else {
            // Charging is stopping
            if (lastChargingHistory != null && lastChargingHistory.chargeStartPercentage != 0 &&
                lastChargingHistory.chargeStopPercentage != null && lastChargingHistory.chargeStopPercentage!! == 0) {
                val currentTime = System.currentTimeMillis()
                if (lastChargingHistory.plugChargeTime != null && lastChargingHistory.plugChargeTime != 0L && currentTime > 0) {
                    // Whole minutes, truncated: 150000 ms gives 2.
                    val chargeDuration = ((currentTime - lastChargingHistory.plugChargeTime!!) / 60000).toInt()
                    // A start of 40 and a stop of 75 give 35; the result is negative if the level
                    // dropped.
                    val batteryGain = batteryLevel - lastChargingHistory.chargeStartPercentage!!

                    // Update the last charging history record with final details
                    val updatedChargingHistory = lastChargingHistory.copy(
                        unplugChargeTime = currentTime,
                        chargeStopPercentage = batteryLevel,
                        totalChargeTime = chargeDuration,
                        chargePercentage = batteryGain
                    )

                    // Only update/remove once the unplug time is set
                    if (updatedChargingHistory.unplugChargeTime!! > 0) {
                        // Update the record in the database
                        dbManager.updateLastChargingHistory(updatedChargingHistory)

                        // Remove the entry if the battery gained less than one percent
                        if (batteryLevel - lastChargingHistory.chargeStartPercentage!! < 1) {
                            // A session that gained less than one percent is dropped right after
                            // it is closed.
                            dbManager.removeLastEntry(updatedChargingHistory)
                        }
                    }
                }
            }
        }
    }
}
