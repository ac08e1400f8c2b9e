// Stand-in for the Kotlin extension `Firebase.auth` of Firebase Auth (com.google.firebase:firebase-auth,
// not served here), on the served com.google.firebase.Firebase object.
package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
