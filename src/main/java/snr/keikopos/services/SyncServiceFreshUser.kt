package snr.keikopos.services

import snr.keikopos.models.UsersMasterModel
import snr.keikopos.shared.repository.AuthRepository

/**
 * Refresh the license data of the user with the given email and return the fresh user
 */
suspend fun fetchFreshUser(authRepo: AuthRepository, email: String): UsersMasterModel {
    // This delegates entirely to the repository, and any error it throws reaches the caller
    // unchanged.
    return authRepo.refreshLicense(email)
}
