/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry reachable
 * here serves. The app only declares a field of this type (NewLoginScreen) and never calls it, so
 * the stand-in is the bare type.
 */
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
}
