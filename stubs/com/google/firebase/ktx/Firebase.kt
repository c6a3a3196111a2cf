// Stand-in for Firebase's Kotlin entry point com.google.firebase.ktx.Firebase
// (firebase-common-ktx): the receiver of Firebase.analytics and Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
