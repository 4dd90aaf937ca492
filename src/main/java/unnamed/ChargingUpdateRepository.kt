/*
 * Keeps one Firestore document per device in the "chargingUpdates" collection, keyed by deviceId,
 * and converts models through toMap and fromMap. Each suspend method awaits the Firestore task and
 * turns any exception into false or an empty list, so callers cannot tell a failure from "no
 * data". The helper's two save paths call the merge write and the full-replace write respectively.
 */
package unnamed

import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingUpdateModel
import com.lanlerel.lowbatteryalarm.chargealarm.model.InitialChargingUpdateModel
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import kotlinx.coroutines.tasks.await

class ChargingUpdateRepository {

    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val chargingCollection = firestore.collection("chargingUpdates")

    /**
     * SetOptions.merge() creates the document if absent and otherwise updates only the keys in
     * toMap, leaving other stored fields untouched.
     */
    suspend fun addOrUpdateChargingUpdate(chargingUpdateModel: ChargingUpdateModel): Boolean {
        return try {
            chargingCollection
                .document(chargingUpdateModel.deviceId)
                .set(chargingUpdateModel.toMap(), SetOptions.merge())
                .await()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Without merge, set overwrites the entire document, discarding any fields earlier merge
     * writes added.
     */
    suspend fun addInitialChargingUpdate(chargingUpdateModel: InitialChargingUpdateModel): Boolean {
        return try {
            chargingCollection
                .document(chargingUpdateModel.deviceId)
                .set(chargingUpdateModel.toMap())
                .await()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Matches documents whose "emailId" field equals the argument exactly; documents with no data
     * are skipped.
     */
    suspend fun getChargingUpdates(userEmailId: String): List<ChargingUpdateModel> {
        return try {
            val snapshot = chargingCollection
                .whereEqualTo("emailId", userEmailId)
                .get()
                .await()

            if (!snapshot.isEmpty) {
                snapshot.documents.mapNotNull { document ->
                    document.data?.let { ChargingUpdateModel.fromMap(it) }
                }
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Reads every device document with no filter, so cost grows with the collection size.
     */
    suspend fun getAllChargingUpdates(): List<ChargingUpdateModel> {
        return try {
            val snapshot = chargingCollection
                .get()
                .await()

            snapshot.documents.mapNotNull { document ->
                document.data?.let { ChargingUpdateModel.fromMap(it) }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    suspend fun saveUsertoken(userToken: String) {

    }

    /**
     * Firestore treats deleting a missing document as success, so true does not prove the document
     * existed.
     */
    suspend fun deleteChargingUpdate(deviceId: String): Boolean {
        return try {
            chargingCollection.document(deviceId).delete().await()
            true
        } catch (e: Exception) {
            false
        }
    }
}
