/*
 * Gives UserModel its JSON conversions through org.json: a map becomes a JSON object string, and
 * an object string is flattened into a map.
 */
@file:JvmName("UserModelKt")

package com.lanlerel.lowbatteryalarm.chargealarm.model

import org.json.JSONObject

fun Map<String, Any?>.toJson():String{
    return JSONObject(this).toString()
}

fun String.toMap(): Map<String, Any?> {
    val jsonObject = JSONObject(this)
    val map = mutableMapOf<String, Any?>()
    val keys = jsonObject.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // Nested values stay JSONObject or JSONArray, and JSON null arrives as JSONObject.NULL,
        // not Kotlin null.
        val value = jsonObject.get(key)
        map[key] = value
    }
    return map
}
