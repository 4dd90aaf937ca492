/*
 * Feeds plug states to ChargingHistoryUpdater through runBlocking and reads the rows it leaves in
 * ChargingHistoryDBManager. It then checks the manager's time-window queries using rows inserted
 * directly.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.data

import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingHistoryModel
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ChargingHistoryUpdater

@RunWith(RobolectricTestRunner::class)
class ChargingHistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private val updater = ChargingHistoryUpdater(app)
    // The same process-wide instance that the updater writes to; earlier tests' rows are dropped.
    private val history = ChargingHistoryDBManager.getInstance(app).apply {
        // Removes each existing row so that single() and the empty check see only this test's
        // rows.
        getAllChargingHistory().forEach(::removeLastEntry)
    }

    private fun plug(level: Int, charging: Boolean) = runBlocking { updater.updateChargingHistory(level, charging) }

    @Test
    fun aPlugInSessionIsRecordedWithItsMinutesAndGain() {
        plug(40, true)
        // A second plugged reading neither adds a row nor replaces the start level of 40.
        plug(42, true)
        val open = history.getAllChargingHistory().single()
        // Moves the open session's plug time back by 150 000 ms (2.5 minutes). Closing at 75 then
        // gives totalChargeTime 2, so whole minutes are kept, and a gain of 75 - 40 = 35.
        history.updateLastChargingHistory(open.copy(plugChargeTime = open.plugChargeTime!! - 150_000))
        plug(75, false)
        val closed = history.getAllChargingHistory().single()
        assertEquals(listOf(40, 75, 2, 35), listOf(closed.chargeStartPercentage, closed.chargeStopPercentage, closed.totalChargeTime, closed.chargePercentage))
    }

    @Test
    fun aSessionThatGainedUnderOnePercentIsDropped() {
        plug(60, true)
        // The session went from 60 to 60, a gain of 0, so no row is left.
        plug(60, false)
        assertEquals(emptyList<ChargingHistoryModel>(), history.getAllChargingHistory())
    }

    @Test
    fun queriesReturnTheSessionsPluggedInsideTheirTime() {
        val now = System.currentTimeMillis()
        val day = 86_400_000L
        // Sessions plugged now, 3 days ago and 30 days ago.
        for (plugged in listOf(now - 1000, now - 3 * day, now - 30 * day)) {
            history.insertChargingHistory(ChargingHistoryModel(plugChargeTime = plugged, chargeStartPercentage = 10))
        }
        fun times(sessions: List<ChargingHistoryModel>) = sessions.mapNotNull { it.plugChargeTime }.sorted()
        assertEquals(listOf(now - 1000), times(history.getChargingHistoryForToday()))
        assertEquals(listOf(now - 3 * day, now - 1000), times(history.getChargingHistoryForWeek()))
        assertEquals(listOf(now - 30 * day), times(history.getChargingHistoryByDate(Date(now - 30 * day))))
        // A range from 31 to 2 days back holds only the two older sessions.
        assertEquals(listOf(now - 30 * day, now - 3 * day), times(history.getChargingHistoryForSpecificTime(now - 31 * day, now - 2 * day)))
    }
}
