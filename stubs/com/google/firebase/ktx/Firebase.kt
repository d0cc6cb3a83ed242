// Stand-in for Firebase's Kotlin entry object (com.google.firebase.ktx.Firebase), which no
// registry serves: only the receiver of the remoteConfig extension.
package com.google.firebase.ktx

object Firebase
