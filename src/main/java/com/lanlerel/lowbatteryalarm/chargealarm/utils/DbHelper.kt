/*
 * Wraps one SharedPreferences instance for reading and writing strings and string sets, and adds a
 * bulk copy of known keys from a string map. The companion functions work apart from preferences:
 * they write and read service_list.json in a folder derived from the app's files directory,
 * holding one key mapped to a list of strings.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DbHelper(private val sharedPreferences: SharedPreferences) {

    /**
     * Every write reuses this one editor and follows its put or remove with apply, so the change
     * is visible to readers at once while the disk write happens in the background.
     */
    private val editor: SharedPreferences.Editor = sharedPreferences.edit()
    fun saveKeyValue(key: String, values: String) {
        editor.putString(key, values)
        editor.apply()
    }

    fun removeKeyValue(key: String) {
        Log.d("_____GOOD____", "removeKeyValue: $key")
        editor.remove(key)
        editor.apply()
    }

    /**
     * Returns defaultValue when the key is absent. A key that holds a non-string value makes
     * getString throw ClassCastException.
     */
    fun getKeyValues(key: String, defaultValue: String): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    /**
     * Copies only the fourteen listed keys that are present in data, writing through the helper
     * passed in rather than this instance. Other entries are ignored, and a listed key missing
     * from data keeps its stored value, so a map holding only batteryLevel to 40 updates
     * batteryLevel alone.
     */
    fun mappingStringToSharedPreferences(data: Map<String, String>, sharedPreferencesHelper: DbHelper) {
        data["lowBatteryAlarmIsRinging"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.lowBatteryAlarmIsRinging, it)
        }
        data["fullBatteryAlarmIsRinging"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.fullBatteryAlarmIsRinging, it)
        }

        data["lowBatteryNote"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.lowBatteryNote, it)
        }

        data["fullBatteryNote"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.fullBatteryNote, it)
        }

        data["lowBatteryWarning"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.lowBatteryWarning, it)
        }

        data["fullyChargedTitle"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.fullyChargedTitle, it)
        }

        data["fullBatteryChargingAlarm"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.fullBatteryChargingAlarm, it)
        }

        data["lowBatteryAlarmTitle"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.lowBatteryAlarmTitle, it)
        }

        data["batteryLevel"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.batteryLevel, it)
        }

        data["stopAlarm"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.stopAlarm, it)
        }

        data["batteryMonitorActive"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.batteryMonitorActive, it)
        }

        data["chargerIsConnected"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.chargerIsConnected, it)
        }
        data["chargerIsDisconnected"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.chargerIsDisconnected, it)
        }
        data["batteryAlarm"]?.let {
            sharedPreferencesHelper.saveKeyValue(Constants.batteryAlarm, it)
        }
    }


    fun saveData(key: String, value: Set<String>) {
        editor.putStringSet(key, value)
        editor.apply()
    }

    fun removeData(key: String) {
        editor.remove(key)
        editor.apply()
    }

    /**
     * Falls back to a new empty set when the key is absent.
     */
    fun getData(key: String): Set<String> {
        return sharedPreferences.getStringSet(key, HashSet()) ?: HashSet()
    }


    companion object {
        @JvmStatic
        fun addElementToFile(context: Context, key: String, list: List<String>) {
            try {
                val path =  context.filesDir.path
                // The folder comes from text replacement, so ".../files" becomes
                // ".../app_flutter". Every occurrence of "files" in the path is replaced.
                val flutterPath = path.replace("files", "app_flutter")
                Log.d("___Path of the data___", File(flutterPath, "service_list.json").path)
                val file = File(flutterPath, "service_list.json")
                // The file is overwritten with an object holding only this key, so each call
                // replaces whatever keys were saved before.
                val jsonObject = JSONObject()
                jsonObject.put(key, JSONArray(list))
                val writer = FileWriter(file)
                writer.write(jsonObject.toString())
                writer.flush()
                writer.close()
                Log.d("Data saved", "Data saved to service_list.json")
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun getElementFromList(context: Context, key: String): String? {
            try {
                val path  =  context.filesDir.path
                val flutterPath = path.replace("files", "app_flutter")
                val file = File(flutterPath, "service_list.json")
                if (!file.exists()) {
                    Log.e("ServiceList", "File not found")
                    return null
                }
                val fileInputStream = FileInputStream(file)
                val buffer = ByteArray(fileInputStream.available())
                fileInputStream.read(buffer)
                fileInputStream.close()
                val jsonString = String(buffer, Charsets.UTF_8)
                val jsonObject = JSONObject(jsonString)
                // getJSONArray throws when the key is absent or not an array. That case, a missing
                // file and malformed JSON all end in null. Only the first element is returned, so
                // {"k":["a","b"]} gives "a".
                val jsonArray = jsonObject.getJSONArray(key)


                return if (jsonArray.length() > 0) {
                    jsonArray.getString(0)
                } else {
                    null
                }
            } catch (e: Exception) {
                return null
            }
        }
    }
}
