/*
 * Saves charging updates to the repository only while a Firebase user is signed in. Both save
 * methods check the current user, log the email, start the repository write in a new IO coroutine
 * and return at once. Their Boolean therefore reports only the sign-in check: the write's success
 * or failure is only logged. The two private lookups read FirebaseAuth's current user afresh on
 * each call, so a sign-out between calls is picked up.
 */
package unnamed

import android.util.Log
import com.lanlerel.lowbatteryalarm.chargealarm.model.ChargingUpdateModel
import com.lanlerel.lowbatteryalarm.chargealarm.model.InitialChargingUpdateModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChargingUpdateHelper(private val chargingUpdateRepo: ChargingUpdateRepository) {

    // Function to check if the user is signed in and save data to Firebase
    fun saveBatteryUpdates(
        chargingUpdateModel: ChargingUpdateModel
    ): Boolean {
        // Ensure the user is authenticated
        if (isUserAuthenticated()) {
            // Call the repository to save data and handle success/failure
            Log.d("AUTH_CATCHER", "saveBatteryHistory: ${getUserEmailId()}")
            // A new scope is built per call, so nothing here waits for, joins or cancels the
            // write; the method returns before Firestore answers.
            CoroutineScope(Dispatchers.IO).launch {
                val success = chargingUpdateRepo.addOrUpdateChargingUpdate(chargingUpdateModel)
                if (success) {
                    Log.d("AUTH_CATCHER", "Battery history saved!")
                } else {
                    Log.d("AUTH_CATCHER", "Failed to save battery history.")
                }

            }
            // True means "signed in and write started", not "saved"; a failed write still returns
            // true here.
            return true
        } else {
            return false
        }

    }

    /**
     * Same flow as saveBatteryUpdates but uses addInitialChargingUpdate, which replaces the
     * device's whole document instead of merging into it.
     */
    fun saveInitialBatteryUpdate(
        chargingUpdateModel: InitialChargingUpdateModel
    ): Boolean {
        // Ensure the user is authenticated
        if (isUserAuthenticated()) {
            // Call the repository to save data and handle success/failure
            Log.d("AUTH_CATCHER", "saveBatteryHistory: ${getUserEmailId()}")
            CoroutineScope(Dispatchers.IO).launch {
                val success = chargingUpdateRepo.addInitialChargingUpdate(chargingUpdateModel)
                if (success) {
                    Log.d("AUTH_CATCHER", "Battery history saved!")
                } else {
                    Log.d("AUTH_CATCHER", "Failed to save battery history.")
                }

            }
            return true
        } else {
            return false
        }

    }
    /**
     * Only the presence of a current user counts; email, token freshness and verification are not
     * checked.
     */
    private fun isUserAuthenticated(): Boolean {
        val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

        val user: FirebaseUser? = firebaseAuth.currentUser
        if (user != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null when signed out; a signed-in user can also yield null because FirebaseUser.email is
     * nullable.
     */
    fun getUserEmailId(): String? {
        val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()

        val user: FirebaseUser? = firebaseAuth.currentUser
        if (user != null) {
            return user.email;
        } else {
            return null;
        }
    }

}
