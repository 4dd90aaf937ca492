/*
 * Checks DbHelper's shared-preference operations: single values with defaults, string sets, and
 * the copying of a text map onto listed keys. It also checks a small list kept in a file, read
 * back by its first element.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the same preference file that Phone and the service use.
     */
    private val dbHelper = DbHelper(app.getSharedPreferences("your_preference_name", Context.MODE_PRIVATE))

    @Test
    fun mappingStoresTheListedTextsAndLeavesOtherKeysAlone() {
        dbHelper.saveKeyValue(Constants.stopAlarm, "Stop")
        dbHelper.saveKeyValue(Constants.set_low_percent, "20")
        // Only keys among the listed texts are written. lowBatteryNote and chargerIsDisconnected
        // change, stopAlarm keeps "Stop" because the map lacks it, and set_low_percent stays "20"
        // even though the map gives "5".
        dbHelper.mappingStringToSharedPreferences(
            mapOf("lowBatteryNote" to "Branchez", "chargerIsDisconnected" to "Débranché", "set_low_percent" to "5"),
            dbHelper
        )
        assertEquals("Branchez", dbHelper.getKeyValues(Constants.lowBatteryNote, ""))
        assertEquals("Débranché", dbHelper.getKeyValues(Constants.chargerIsDisconnected, ""))
        assertEquals("Stop", dbHelper.getKeyValues(Constants.stopAlarm, ""))
        assertEquals("20", dbHelper.getKeyValues(Constants.set_low_percent, ""))
    }

    @Test
    fun valuesAndStringSetsAreStoredAndRemoved() {
        dbHelper.saveKeyValue("alarm_Volume", "70")
        dbHelper.saveData("devices", setOf("a", "b"))
        assertEquals("70", dbHelper.getKeyValues("alarm_Volume", "50"))
        assertEquals(setOf("a", "b"), dbHelper.getData("devices"))
        dbHelper.removeKeyValue("alarm_Volume")
        dbHelper.removeData("devices")
        // Once the value is removed, the given default is returned.
        assertEquals("50", dbHelper.getKeyValues("alarm_Volume", "50"))
        // A missing string set reads back as an empty set, not null.
        assertEquals(emptySet<String>(), dbHelper.getData("devices"))
    }

    @Test
    fun serviceListFileGivesItsFirstElement() {
        // Before any list file exists, the lookup gives null.
        assertNull(DbHelper.getElementFromList(app, "services"))
        // The Flutter host owns app_flutter.
        app.getDir("flutter", Context.MODE_PRIVATE)
        DbHelper.addElementToFile(app, "services", listOf("battery", "bluetooth"))
        assertEquals("battery", DbHelper.getElementFromList(app, "services"))
        assertNull(DbHelper.getElementFromList(app, "other"))
        // Writing an empty list makes the lookup null again.
        DbHelper.addElementToFile(app, "services", emptyList())
        assertNull(DbHelper.getElementFromList(app, "services"))
    }
}
