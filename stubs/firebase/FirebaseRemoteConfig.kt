/*
 * Stand-in for Firebase Remote Config: there is no Firebase project or server here, so nothing is
 * fetched and every value is its default, false when none is set.
 */
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any>()

    fun setDefaultsAsync(defaults: Map<String, Any>) {
        this.defaults.putAll(defaults)
    }

    /**
     * Only "true" gives true, where the real one also accepts 1 or yes.
     */
    fun getBoolean(key: String): Boolean = defaults[key]?.toString().toBoolean()

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
