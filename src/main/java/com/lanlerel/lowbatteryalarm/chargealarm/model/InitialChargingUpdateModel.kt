/*
 * Holds one device's charging snapshot and converts it to and from a string-keyed map. fromMap
 * casts each key to a fixed type, so a missing key or a value of another type throws instead of
 * yielding a partial model. toMap writes the timestamp as epoch milliseconds, which is the Long
 * form fromMap expects back.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.model

import java.sql.Timestamp

data class InitialChargingUpdateModel (
    val deviceId: String,
    val deviceName:String,
    val deviceType: String,
    val emailId: String,
    var batteryPercentage: Int,
    var lastUpdatedTimeStamp: Timestamp,
    val isEnable: Boolean
        ) {

    companion object {
        fun fromMap(map: Map<String, Any?>): InitialChargingUpdateModel {
            return InitialChargingUpdateModel(
                deviceId = map["deviceId"] as String,
                deviceName = map["deviceName"] as String,
                deviceType = map["deviceType"] as String,
                emailId = map["emailId"] as String,
                batteryPercentage = (map["batteryPercentage"] as Number).toInt(),
                lastUpdatedTimeStamp = Timestamp((map["lastUpdatedTimeStamp"] as Long)),
                isEnable = map["isEnable"] as Boolean
            )
        }
    }

    fun toMap(): Map<String, Any> {
        return mapOf(
            "deviceId" to deviceId,
            "deviceName" to deviceName,
            "deviceType" to deviceType,
            "emailId" to emailId,
            "batteryPercentage" to batteryPercentage,
            "lastUpdatedTimeStamp" to lastUpdatedTimeStamp.time,
            "isEnable" to isEnable
        )
    }

}
