/*
 * Builds a summary of each paired Bluetooth device for an activity. After a runtime permission
 * check it reads the bonded set from the default adapter and collects each device's address, name,
 * connection state, battery level, audio category and last-change time. Connection state and
 * battery level come from reflective calls on BluetoothDevice. The last-change time is kept in
 * DbHelper under two keys per device name, so each call both reads and rewrites that stored state.
 * Without permissions the call only starts the system request and returns nothing, so the caller
 * must call again once access is granted.
 */
package unnamed

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper
import java.lang.reflect.Method
import java.time.LocalDateTime

class BluetoothHelper(private val context: Context, private val dbHelper: DbHelper) {

    /**
     * Null on hardware without Bluetooth; the bonded-device lookup then yields null and no devices
     * are listed.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    // Main method to get paired devices
    fun getPairedDevices(activity: Activity): List<Map<String, Any>> {
        // Request the Bluetooth permissions if they are missing
        if (!hasBluetoothPermissions(activity)) {
            // The request is asynchronous and its result goes to the activity under request code
            // 1001 or 1002, so this call cannot wait for it.
            requestBluetoothPermissions(activity)
            return emptyList()
        }

        val deviceList = mutableListOf<Map<String, Any>>()

        // Null when there is no adapter, in which case the loop is skipped and an empty list is
        // returned.
        val pairedDevices: Set<BluetoothDevice>? = getBondedDevicesSafe()
        pairedDevices?.forEach { device ->

            val batteryLevel = getBatteryLevel(device)
            val isDeviceConnected = isDeviceConnected(device)
            val deviceName = getDeviceNameSafe(device)

            // Runs before the map is built because it also stores the current level, which the
            // next call compares against.
            val lastUpdate = getLastUpdate(batteryLevel, isDeviceConnected, deviceName)
            val deviceType = getAudioDeviceType(context,device)
            Log.d("deviceType", "getPairedDevices: : $deviceType");
            // Keys are fixed strings the caller reads; "id" is the hardware address, and
            // "lastUpdate" may be an empty string.
            val deviceInfo = mutableMapOf(
                "id" to device.address,
                "name" to getDeviceNameSafe(device),
                "isConnected" to this.isDeviceConnected(device),
                "batteryLevel" to batteryLevel,
                "lastUpdate" to lastUpdate,
                "deviceType" to deviceType
            )

            Log.d("BluetoothDeviceInfo", deviceInfo.toString())
            deviceList.add(deviceInfo)
        }

        return deviceList
    }

    private fun getAudioDeviceType(context: Context, device: BluetoothDevice): String {

        // Returns a category label, falling back to "UNKNOWN" when permission is missing, the
        // class is absent, nothing matches, or any exception occurs.
        return try {
            // Check permissions for Android 12+ before accessing the device class
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("BluetoothHelper", "Permission denied for Bluetooth device operations")
                return "UNKNOWN"
            }
            // A device without a reported class cannot be categorised, so it is labelled "UNKNOWN"
            // directly.
            val bluetoothClass = device.bluetoothClass ?: return "UNKNOWN"

            // Check the device class
            when (bluetoothClass.deviceClass) {
                BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE -> "HANDSFREE"
                BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO -> "CAR_AUDIO"
                BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES -> "HEADPHONES"
                BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER -> "LOUDSPEAKER"
                BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET -> "WEARABLE_HEADSET"
                else -> {
                    // Additional checks for specific headphones (e.g., AirPods)
                    if (device.name?.contains("AirPods", ignoreCase = true) == true) {
                        "AIRPODS"
                    } else {
                        "UNKNOWN"
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("BluetoothHelper", "Error getting audio device type: ${e.localizedMessage}", e)
            "UNKNOWN"
        }
    }

    private fun getLastUpdate(
        batteryLevel: Int,
        isDeviceConnected: Boolean,
        deviceName: String
    ): String {
        return try {
            // Both lookups default to an empty string, so a device never seen before differs from
            // any level and gets a fresh timestamp.
            val previousBatteryLevel = dbHelper.getKeyValues(deviceName, "");
            val previousLastUpdate = dbHelper.getKeyValues("batteryLastUpdate"+deviceName, "");
            // An unknown level (-1) on a disconnected device clears both stored keys, so a later
            // reconnection starts a new record.
            if (batteryLevel == -1 && !isDeviceConnected) {
                Log.d("Updated", "getLastUpdate: "+2);
                dbHelper.removeKeyValue("batteryLastUpdate"+deviceName)
                dbHelper.removeKeyValue(deviceName)
                return "";
            }
            // Levels are compared as text: if 80 is stored and 75 is read, the current time is
            // saved and returned along with the new level "75".
            if (previousBatteryLevel != batteryLevel.toString()) {
                Log.d("Updated", "getLastUpdate: $previousBatteryLevel + $batteryLevel");
                val currentDateTime = LocalDateTime.now().toString();
                dbHelper.saveKeyValue("batteryLastUpdate"+deviceName,currentDateTime);
                dbHelper.saveKeyValue(deviceName,batteryLevel.toString());
                return currentDateTime
            } else {
                Log.d("Updated", "getLastUpdate: "+1);
                // An unchanged level keeps the stored time; if none was stored, the current time
                // is returned but not saved.
                return previousLastUpdate!!.ifEmpty { LocalDateTime.now().toString() }
            }
        } catch (e: Exception) {
            // Any storage error yields an empty last-change string instead of failing the device
            // list.
            Log.e("BluetoothHelper", "Error getting audio device type: ${e.localizedMessage}", e)
            return ""
        }
    }

    // Check for necessary permissions
    private fun hasBluetoothPermissions(activity: Activity): Boolean {
        // From API 31 both CONNECT and SCAN must be granted; earlier versions have no runtime
        // Bluetooth permissions, so the check passes.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    // Request runtime permissions based on Android version
    private fun requestBluetoothPermissions(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ),
                1001
            )
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                1002
            )
        }
    }

    // Safely get paired devices
    private fun getBondedDevicesSafe(): Set<BluetoothDevice>? {
        return try {
            // Reading the bonded set needs BLUETOOTH_CONNECT on API 31 and above, which is why a
            // SecurityException is caught here.
            bluetoothAdapter?.bondedDevices
        } catch (e: SecurityException) {
            Log.e("BluetoothHelper", "SecurityException: ${e.message}")
            emptySet() // Return an empty set instead of null
        }
    }

    // Safe method to get device name
    private fun getDeviceNameSafe(device: BluetoothDevice): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Without BLUETOOTH_CONNECT, reading the name is refused, so the placeholder is
            // returned before touching the device.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                Log.e("BluetoothHelper", "Permission denied for accessing device name")
                return "Unknown Device"
            }
            device.name ?: "Unknown Device"
        } else {
            device.name ?: "Unknown Device"
        }
    }

    private fun isDeviceConnected(device: BluetoothDevice): Boolean {
        return try {
            // isConnected is looked up at runtime by name; any lookup or invocation failure is
            // reported as not connected.
            val method: Method = device.javaClass.getMethod("isConnected")
            method.invoke(device) as Boolean
        } catch (e: Exception) {
            Log.e("BluetoothHelper", "Error checking connection state: ${e.message}")
            false
        }
    }

    /**
     * A null device gives -1; otherwise the level comes from a reflective call to getBatteryLevel
     * on the device.
     */
    private fun getBatteryLevel(pairedDevice: BluetoothDevice?): Int {
        return if (pairedDevice != null) {
            ((pairedDevice.javaClass.getMethod("getBatteryLevel").invoke(pairedDevice)) as Int)
        } else {
            -1
        }
    }

    private fun readBatteryLevel(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic,
        callback: (Int) -> Unit
    ) {
        if (gatt == null) {
            callback(-1)
            return
        }

        // The first byte of the characteristic's value is passed on, so a byte of 100 reports 100;
        // a missing value reports -1.
        gatt.readCharacteristic(characteristic)
        characteristic.value?.let { value ->
            callback(value[0].toInt())
        } ?: callback(-1)
        // The GATT connection is closed after the callback runs, so the same gatt cannot be used
        // for further reads.
        gatt.close()
    }


}
