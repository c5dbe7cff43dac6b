/*
 * Success flag and message, stamped at construction with the current time in epoch milliseconds.
 */
package snr.keikopos.services

data class SyncResult(
    val success: Boolean,
    val message: String,
    val timestamp: Long = System.currentTimeMillis()
)
