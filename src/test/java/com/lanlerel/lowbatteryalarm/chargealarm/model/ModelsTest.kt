/*
 * Round-trips each model through its map and JSON forms. It also checks that the copy helpers keep
 * the fields they are not given and that stored percentages of another number type read back as
 * Int.
 */
package com.lanlerel.lowbatteryalarm.chargealarm.model

import java.sql.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelsTest {
    @Test
    fun modelsReadBackFromTheirMapsAndJson() {
        // Positional arguments, so every field has a value that is not the default and would be
        // caught if a round trip dropped it.
        val history = ChargingHistoryModel(3, 40, 75, 1_000L, 151_000L, 2, 35)
        assertEquals(history, ChargingHistoryModel.fromMap(history.toMap()))
        assertEquals(history, ChargingHistoryModel.fromJson(history.toJson()))
        assertEquals(history.copy(chargeStopPercentage = 80), history.copyData(chargeStopPercentage = 80))

        val update = ChargingUpdateModel("id", "Pixel", "Smartphone", "ana@example.com", 85, Timestamp(1_000))
        assertEquals(update, ChargingUpdateModel.fromMap(update.toMap()))
        val initial = InitialChargingUpdateModel("id", "Pixel", "Smartphone", "ana@example.com", 85, Timestamp(1_000), true)
        assertEquals(initial, InitialChargingUpdateModel.fromMap(initial.toMap()))

        val user = UserModel("Ana", "ana@example.com", "u1")
        assertEquals(user, UserModel.fromMap(user.toMap()))
        assertEquals(user, UserModel.fromJson(user.toJson()))
    }

    @Test
    fun storedPercentagesMayComeAsLongOrDouble() {
        val stored = ChargingUpdateModel("id", "Pixel", "Smartphone", "a", 0, Timestamp(1_000)).toMap()
        // A Long 85 and a Double 85.9 both read back as Int 85, so the fraction is cut off rather
        // than rounded.
        assertEquals(85, ChargingUpdateModel.fromMap(stored + ("batteryPercentage" to 85L)).batteryPercentage)
        assertEquals(85, ChargingUpdateModel.fromMap(stored + ("batteryPercentage" to 85.9)).batteryPercentage)
    }

    @Test
    fun copyWithKeepsTheFieldsNotGiven() {
        assertEquals(UserModel("Bo", "ana@example.com", "u1"), UserModel("Ana", "ana@example.com", "u1").copyWith(name = "Bo"))
    }
}
