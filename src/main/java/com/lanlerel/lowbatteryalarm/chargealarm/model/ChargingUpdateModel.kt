/*
 * Records a device's identity, owner email and latest battery percentage with the time of that
 * reading, and converts it to and from a map. The timestamp is written to the map as epoch
 * milliseconds, and fromMap expects a Long under that key.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.model

import java.sql.Timestamp

data class ChargingUpdateModel(
    val deviceId: String,
    val deviceName: String,
    val deviceType: String,
    val emailId: String,
    var batteryPercentage: Int,
    var lastUpdatedTimeStamp: Timestamp
) {

    // Convert to Map; the timestamp is stored as epoch milliseconds
    fun toMap(): Map<String, Any> {
        return mapOf(
            "deviceId" to deviceId,
            "deviceName" to deviceName,
            "deviceType" to deviceType,
            "emailId" to emailId,
            "batteryPercentage" to batteryPercentage,
            "lastUpdatedTimeStamp" to lastUpdatedTimeStamp.time
        )
    }

    companion object {
        /**
         * Hard casts throw if a key is missing or has another type; batteryPercentage accepts any
         * Number (85.0 becomes 85), but the timestamp must be a Long.
         */
        fun fromMap(map: Map<String, Any?>): ChargingUpdateModel {
            return ChargingUpdateModel(
                deviceId = map["deviceId"] as String,
                deviceName = map["deviceName"] as String,
                deviceType = map["deviceType"] as String,
                emailId = map["emailId"] as String,
                batteryPercentage = (map["batteryPercentage"] as Number).toInt(),
                lastUpdatedTimeStamp = Timestamp((map["lastUpdatedTimeStamp"] as Long))
            )
        }
    }
}
