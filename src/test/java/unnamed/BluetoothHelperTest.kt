/*
 * Lists bonded devices through BluetoothHelper against a shadow Bluetooth adapter. Each device
 * becomes a map of id, name, connection, battery level, type and lastUpdate. Without the two
 * Bluetooth permissions the helper returns an empty list and asks the activity for them instead.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.content.Context
import com.lanlerel.lowbatteryalarm.chargealarm.utils.DbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class BluetoothHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The helper needs a started activity to request the permissions from.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val helper = BluetoothHelper(app, DbHelper(app.getSharedPreferences("your_preference_name", Context.MODE_PRIVATE)))

    /**
     * Builds a shadow device with the given name, raw class value, battery level and connection
     * state. BluetoothClass is built by reflection from the raw int.
     */
    private fun device(address: String, name: String, deviceClass: Int, level: Int, connected: Boolean) =
        ShadowBluetoothDevice.newInstance(address).also {
            shadowOf(it).setName(name)
            shadowOf(it).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass::class.java, ClassParameter.from(Int::class.java, deviceClass)))
            shadowOf(it).setBatteryLevel(level)
            shadowOf(it).setConnected(connected)
        }

    @Test
    fun bondedDevicesAreListedWithTheirLevelAndType() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(
            device("00:11:22:33:44:55", "Studio", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, 80, true),
            device("66:77:88:99:AA:BB", "AirPods Pro", BluetoothClass.Device.PHONE_SMART, 40, false)
        ))
        // Sorted by id, so the checks do not depend on the iteration order of the bonded set.
        val first = helper.getPairedDevices(activity).sortedBy { it["id"] as String }
        assertEquals(listOf("00:11:22:33:44:55", "66:77:88:99:AA:BB"), first.map { it["id"] })
        assertEquals(listOf("Studio", "AirPods Pro"), first.map { it["name"] })
        assertEquals(listOf(true, false), first.map { it["isConnected"] })
        assertEquals(listOf(80, 40), first.map { it["batteryLevel"] })
        assertEquals(listOf("HEADPHONES", "AIRPODS"), first.map { it["deviceType"] })
        // The pause makes a newly taken time differ, so equal lastUpdate values show that the
        // second listing reuses the first one's times.
        Thread.sleep(5)
        val again = helper.getPairedDevices(activity).sortedBy { it["id"] as String }
        assertEquals(first.map { it["lastUpdate"] }, again.map { it["lastUpdate"] })
    }

    @Test
    fun withoutPermissionsItAsksAndListsNothing() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        assertEquals(emptyList<Any>(), helper.getPairedDevices(activity))
        val request = shadowOf(activity).lastRequestedPermission
        // The permission request must use request code 1001 and name both permissions in this
        // order.
        assertEquals(1001, request.requestCode)
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), request.requestedPermissions.toList())
    }
}
