// Stand-in for Firebase Crashlytics' internal CrashlyticsReportWithSessionId (firebase-crashlytics):
// a crash report file waiting to be sent, and the session it belongs to.
package com.google.firebase.crashlytics.internal.common

import java.io.File

/**
 * Carries no CrashlyticsReport, unlike Firebase's.
 */
class CrashlyticsReportWithSessionId(val sessionId: String, val reportFile: File)
