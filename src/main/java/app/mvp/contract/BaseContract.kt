package app.mvp.contract

/** A screen's presenter. */
interface BaseContract {
    fun onDestroy() {}
}
