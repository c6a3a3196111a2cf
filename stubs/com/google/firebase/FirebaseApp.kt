// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which no registry here
// serves: the default app and its data collection setting.
package com.google.firebase

class FirebaseApp private constructor() {
    /** Firebase reads it from the manifest's firebase_data_collection_default_enabled; true when unset. */
    var isDataCollectionDefaultEnabled: Boolean = true

    companion object {
        private val default = FirebaseApp()

        /**
         * Always returns the app; Firebase throws IllegalStateException before initializeApp.
         */
        @JvmStatic
        fun getInstance(): FirebaseApp = default
    }
}
