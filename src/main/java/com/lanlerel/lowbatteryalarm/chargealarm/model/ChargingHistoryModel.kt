/*
 * Holds one charging session as a record whose fields are all nullable, and converts it to and
 * from a string-keyed map and JSON text. The map keys match the property names, so toMap output
 * can be read back by fromMap. JSON goes through Gson in both directions, using field names as
 * keys.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.model

import com.google.gson.Gson

data class ChargingHistoryModel(
    var id: Int? = null,
    var chargeStartPercentage: Int? = null,
    var chargeStopPercentage: Int? = null,
    var plugChargeTime: Long? = null,
    var unplugChargeTime: Long? = null,
    var totalChargeTime: Int? = null,
    var chargePercentage: Int? = null,
) {

    /**
     * Each parameter defaults to the current value, so a call naming only the changed fields, such
     * as copyData(chargeStopPercentage = 90), returns a new instance with every other field
     * carried over.
     */
    fun copyData(
        id: Int? = this.id,
        chargeStartPercentage: Int? = this.chargeStartPercentage,
        chargeStopPercentage: Int? = this.chargeStopPercentage,
        plugChargeTime: Long? = this.plugChargeTime,
        unplugChargeTime: Long? = this.unplugChargeTime,
        totalChargeTime: Int? = this.totalChargeTime,
        chargePercentage: Int? = this.chargePercentage,
    ): ChargingHistoryModel {
        return ChargingHistoryModel(
            id,
            chargeStartPercentage,
            chargeStopPercentage,
            plugChargeTime,
            unplugChargeTime,
            totalChargeTime,
            chargePercentage
        )
    }

    /**
     * Null fields stay in the map as entries with null values rather than being dropped, so the
     * map always has all seven keys.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "id" to id,
            "chargeStartPercentage" to chargeStartPercentage,
            "chargeStopPercentage" to chargeStopPercentage,
            "plugChargeTime" to plugChargeTime,
            "unplugChargeTime" to unplugChargeTime,
            "totalChargeTime" to totalChargeTime,
            "chargePercentage" to chargePercentage
        )
    }

    /**
     * With a default Gson instance, null fields are left out of the JSON output.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        // Values of an unexpected type are read as null
        fun fromMap(map: Map<String, Any?>): ChargingHistoryModel {
            return ChargingHistoryModel(
                id = map["id"] as? Int,
                chargeStartPercentage = map["chargeStartPercentage"] as? Int,
                chargeStopPercentage = map["chargeStopPercentage"] as? Int,
                plugChargeTime = map["plugChargeTime"] as? Long,
                unplugChargeTime = map["unplugChargeTime"] as? Long,
                totalChargeTime = map["totalChargeTime"] as? Int,
                chargePercentage = map["chargePercentage"] as? Int
            )
        }

        /**
         * Every constructor parameter has a default, so Kotlin provides a no-argument constructor
         * for Gson to use; any field absent from the JSON therefore stays null.
         */
        fun fromJson(json: String): ChargingHistoryModel {
            return Gson().fromJson(json, ChargingHistoryModel::class.java)
        }
    }
}
