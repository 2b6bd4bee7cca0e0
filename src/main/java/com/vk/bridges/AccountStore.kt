/*
 * Resets the stored account by overwriting its uid and token keys in the shared settings; INSTANCE
 * is the one store.
 */
package com.vk.bridges

/** The store of the signed-in account on this device. */
class AccountStore private constructor() {
    /** Forgets the account: the app starts signed out. */
    fun clear() {
        // commit writes synchronously and returns only after the write, so reads made after clear
        // returns already see the reset values.
        AuthBridge.prefs().edit().putString("account_uid", "0").putString("account_token", "").commit()
    }

    companion object {
        @JvmField
        val INSTANCE = AccountStore()
    }
}
