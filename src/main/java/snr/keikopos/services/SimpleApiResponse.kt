/*
 * Plain success flag and message pair, without any serialization annotation.
 */
package snr.keikopos.services

data class SimpleApiResponse(
    val success: Boolean,
    val message: String
)
