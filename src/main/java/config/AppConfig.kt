/*
 * Holds one shared AppConfig that provides the current time and builds check policies deciding
 * when the next update check is due.
 */
package config

import org.joda.time.DateTime

/**
 * The app's clock and its update check policy, as the update dialog reads them.
 */
class AppConfig {

    companion object {
        /**
         * Created eagerly when the companion loads, so getInstance always returns this same
         * object.
         */
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance

        /**
         * Multiplying the Int days by this Long gives a Long product, so a large day count cannot
         * overflow Int.
         */
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
    }

    /**
     * The app's clock; HttpClient.isServerTimeValid keeps it within the server's tolerance.
     */
    fun getServerTime(): Long = DateTime.now().millis

    /**
     * A policy that asks for a check once every [days] days.
     */
    fun getCheckPolicy(days: Int): CheckPolicy = CheckPolicy(days)

    /**
     * As an inner class it reads time through the enclosing AppConfig's getServerTime.
     */
    inner class CheckPolicy(val days: Int) {
        /**
         * Needed when no check was ever made, when the last check lies in the future (the clock
         * was set back), or when at least [days] days have passed since it.
         */
        fun isNeeded(lastCheckTime: Long): Boolean {
            val now = getServerTime()
            // Example with days = 1: a last check exactly 86,400,000 ms before now gives a
            // difference equal to the limit, so a check is needed.
            return lastCheckTime <= 0 || lastCheckTime > now || now - lastCheckTime >= days * DAY_MILLIS
        }
    }
}
