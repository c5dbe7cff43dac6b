/*
 * Serializable request body that carries only the email whose license is refreshed.
 */
package snr.keikopos.services

import kotlinx.serialization.Serializable

@Serializable
data class RefreshLicenseRequest(
    val email: String
)
