// Stand-in for the Kotlin extension `Firebase.messaging` of Firebase Cloud Messaging
// (com.google.firebase:firebase-messaging, not on the class path), on the served Firebase object.
package com.google.firebase.messaging

import com.google.firebase.Firebase

val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
