// Stand-in for Firebase Authentication, a sign-in service that is not served here. Nobody is signed
// in until a caller sets currentUser.
package com.google.firebase.auth

class FirebaseAuth private constructor() {
    /**
     * Settable here, unlike Firebase, where currentUser is read-only.
     */
    @Volatile
    var currentUser: FirebaseUser? = null

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val email: String?)
