// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which the registry does
// not serve. It keeps the provider factory the app installs and answers every token request with a
// failure, as App Check does where no attestation provider can run, so the app's API-key chain
// goes on to its next step.
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

abstract class AppCheckToken {
    abstract val token: String
    abstract val expireTimeMillis: Long
}

interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    var providerFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }

    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckToken> =
        Tasks.forException(IllegalStateException("App Check attestation is not available on this device"))

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
