/*
 * Drives the app from command-line system properties through the shared Phone helper. Tick by tick
 * it prints the notifications, toasts and opened screens that result. It asserts nothing, so the
 * printed output is the whole result.
 */
package com.lanlerel.lowbatteryalarm.chargealarm

import android.app.Notification
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's start, as a phone would run it: `mvn -B test -Dtest=AppStart -Dsetting.KEY=VALUE …
 * -Dlevels=22,20,19 -Dcharging=false`. It stores the settings, launches MainActivity, starts the
 * service that it asked for, then for each level lets one 2-second tick run and prints what the app
 * shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val phone = Phone()
        // Every property named setting.X is stored under key X. For example,
        // -Dsetting.set_low_percent=20 stores set_low_percent as "20".
        System.getProperties().stringPropertyNames().filter { it.startsWith("setting.") }
            .forEach { phone.settings.saveKeyValue(it.removePrefix("setting."), System.getProperty(it)) }
        val charging = System.getProperty("charging").toBoolean()
        // Without -Dlevels the run has the single level 50. An entry that is not a number throws
        // NumberFormatException.
        val levels = System.getProperty("levels", "50").split(",").map { it.trim().toInt() }

        // The first level is reported at launch, so only the later levels need a tick.
        val service = phone.launch(levels.first(), charging)
        println("MainActivity started ${service.javaClass.simpleName}")
        val alarmsSeen = HashSet<Notification>()
        var toastsSeen = 0
        levels.forEachIndexed { tick, level ->
            if (tick > 0) phone.tick(level, charging)
            println("Battery at $level %${if (charging) ", charging" else ""}:")
            for (id in listOf(1000, 1001, 1002)) {
                val shown = phone.notifications.getNotification(id) ?: continue
                // The monitor notification 1000 is printed on every tick. The alarm notifications
                // 1001 and 1002 are printed only when a Notification object not seen before is
                // shown.
                if (id == 1000 || alarmsSeen.add(shown)) println("  notification $id: ${phone.shown(id)}")
            }
            // Comparing against the count from the previous tick prints only a toast shown during
            // this tick.
            if (ShadowToast.shownToastCount() > toastsSeen) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
            toastsSeen = ShadowToast.shownToastCount()
            // nextStartedActivity consumes each started intent and returns null when none remain,
            // which ends the sequence.
            generateSequence { shadowOf(phone.app).nextStartedActivity }
                .forEach { println("  screen opened: ${it.component?.className}") }
        }
    }
}
