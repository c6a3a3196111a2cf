// Stand-in for Firebase A/B Testing (com.google.firebase:firebase-abt), which no registry here
// serves: the experiments the app runs, replaced as a whole when configs are activated.
package com.google.firebase.abt

class FirebaseABTesting {
    val experiments = ArrayList<Map<String, String>>()

    /** Replaces the running experiments; each one needs an experimentId and a variantId. */
    @Throws(AbtException::class)
    fun replaceAllExperiments(replacementExperiments: List<Map<String, String>>) {
        for (experiment in replacementExperiments) {
            // Checks only these two keys; Firebase also requires experimentStartTime,
            // timeToLiveMillis and triggerTimeoutMillis.
            if (experiment["experimentId"] == null || experiment["variantId"] == null) {
                throw AbtException("The experiment is missing an experimentId or a variantId: $experiment")
            }
        }
        synchronized(experiments) {
            experiments.clear()
            experiments.addAll(replacementExperiments)
        }
    }
}

class AbtException(message: String) : Exception(message)
