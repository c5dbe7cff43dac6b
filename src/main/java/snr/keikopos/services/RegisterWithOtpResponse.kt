/*
 * Serializable result of an OTP registration, where user stays null unless a value is given.
 */
package snr.keikopos.services

import kotlinx.serialization.Serializable
import snr.keikopos.models.UsersMasterModel

@Serializable
data class RegisterWithOtpResponse(
    val success: Boolean,
    val message: String,
    val user: UsersMasterModel? = null
)
