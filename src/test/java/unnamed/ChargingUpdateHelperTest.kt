/*
 * Tests ChargingUpdateHelper and ChargingUpdateRepository against the process-wide
 * FirebaseFirestore and FirebaseAuth instances, so every test shares one "chargingUpdates"
 * collection and one signed-in user. Each test uses its own device ids to keep documents from
 * colliding. Helper saves are checked by polling the collection by deviceId, while repository
 * calls are awaited directly.
 */
package unnamed

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingUpdateModel
import com.lanlerel.lowbatteryalarm.chargealarm.model.InitialChargingUpdateModel
import java.sql.Timestamp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChargingUpdateHelperTest {
    private val repository = ChargingUpdateRepository()
    private val helper = ChargingUpdateHelper(repository)
    /**
     * JUnit builds a new instance per test, so this sign-in runs again before each test and the
     * null set by the signed-out test never carries over.
     */
    private val auth = FirebaseAuth.getInstance().apply { currentUser = FirebaseUser("ana@example.com") }

    private fun update(id: String, email: String, level: Int) =
        ChargingUpdateModel(id, "Pixel", "Smartphone", email, level, Timestamp(1_000))

    private fun initial(id: String) = InitialChargingUpdateModel(id, "Pixel", "Smartphone", "ana@example.com", 50, Timestamp(1_000), true)

    /** The helper writes in the background; this waits for the document to match. */
    private fun document(id: String, until: (Map<String, Any?>?) -> Boolean): Map<String, Any?>? {
        var data: Map<String, Any?>? = null
        // Tries up to 100 times, 10 ms apart (about one second), and returns the last read even if
        // until never matched; singleOrNull gives null when zero or several documents share the
        // deviceId.
        for (attempt in 1..100) {
            data = FirebaseFirestore.getInstance().collection("chargingUpdates").whereEqualTo("deviceId", id)
                .get().result.documents.singleOrNull()?.data
            if (until(data)) break
            Thread.sleep(10)
        }
        return data
    }

    @Test
    fun updatesMergeIntoTheDeviceDocumentAndTheInitialOneReplacesIt() {
        assertTrue(helper.saveInitialBatteryUpdate(initial("merge-1")))
        // Waits for the initial document so the following update lands on an existing one.
        document("merge-1") { it != null }
        assertTrue(helper.saveBatteryUpdates(update("merge-1", "ana@example.com", 64)))
        // isEnable was set only by the initial save, so finding it next to the new percentage 64
        // shows the update merged into the document instead of replacing it.
        assertEquals(true, document("merge-1") { it?.get("batteryPercentage") == 64 }?.get("isEnable"))

        // Writes by document id "merge-1" and is later found by the deviceId query, which ties the
        // helper's document id to the deviceId.
        FirebaseFirestore.getInstance().collection("chargingUpdates").document("merge-1").set(mapOf("note" to "old"), SetOptions.merge())
        assertTrue(helper.saveInitialBatteryUpdate(initial("merge-1").copy(isEnable = false)))
        // The extra "note" field is gone after a fresh initial save, showing that save overwrites
        // the whole document.
        assertFalse(document("merge-1") { it?.get("isEnable") == false }!!.containsKey("note"))
    }

    @Test
    fun queriesFindTheUsersDevicesAndDeleteRemovesOne() = runBlocking {
        repository.addOrUpdateChargingUpdate(update("query-1", "bo@example.com", 30))
        repository.addOrUpdateChargingUpdate(update("query-2", "bo@example.com", 80))
        repository.addOrUpdateChargingUpdate(update("query-3", "cy@example.com", 10))
        // Sorted because the query's result order is not fixed.
        assertEquals(listOf("query-1", "query-2"), repository.getChargingUpdates("bo@example.com").map { it.deviceId }.sorted())
        // containsAll, not equality, because other tests' documents share the collection.
        assertTrue(repository.getAllChargingUpdates().map { it.deviceId }.containsAll(listOf("query-1", "query-2", "query-3")))
        assertTrue(repository.deleteChargingUpdate("query-1"))
        assertEquals(listOf("query-2"), repository.getChargingUpdates("bo@example.com").map { it.deviceId })
    }

    @Test
    fun signedOutNothingIsSaved() {
        auth.currentUser = null
        assertFalse(helper.saveBatteryUpdates(update("signed-out", "ana@example.com", 20)))
        assertFalse(helper.saveInitialBatteryUpdate(initial("signed-out")))
        // Gives any background write time to land; the { true } check then reads only once.
        Thread.sleep(200)
        assertEquals(null, document("signed-out") { true })
    }
}
