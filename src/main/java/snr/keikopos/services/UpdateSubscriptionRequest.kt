package snr.keikopos.services

import kotlinx.serialization.Serializable

/**
 * Request object untuk update subscription
 */
@Serializable
data class UpdateSubscriptionRequest(
    val email: String,
    val type: String,
    val expired: String
)
