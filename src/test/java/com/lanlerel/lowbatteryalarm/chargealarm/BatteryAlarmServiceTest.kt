package com.lanlerel.lowbatteryalarm.chargealarm

import com.lanlerel.lowbatteryalarm.chargealarm.background_service.BatteryAlarmService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryAlarmServiceTest {
    private val phone = Phone()

    @Test
    fun mainActivityStartsTheServiceWhoseTicksRewriteItsNotification() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(BatteryAlarmService::class.java.name, shadowOf(phone.app).peekNextStartedService().component?.className)
        val service = phone.launch(55)
        assertEquals(1000, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Battery Monitor Active | Battery Level : 55 %", phone.shown(1000))
        phone.tick(54)
        assertEquals("Battery Monitor Active | Battery Level : 54 %", phone.shown(1000))

        phone.settings.saveKeyValue("batteryLevel", "Niveau")
        phone.settings.saveKeyValue("batteryMonitorActive", "Surveillance")
        phone.tick(53)
        assertEquals("Surveillance | Niveau : 53 %", phone.shown(1000))
    }
}
