/*
 * Checks for remember-me login: direct entry needs a valid license, a remember-me user, a
 * non-blank user ID and type, and access rights; an automatic attempt is allowed once, with
 * non-blank saved credentials.
 */
package snr.keikopos.feature

import snr.keikopos.db.entities.HakAksesEntity

fun bolehMasukLangsungIngatSaya(
    licenseValid: Boolean,
    userId: String?,
    isRememberMeUser: Boolean,
    hakAkses: HakAksesEntity?,
    muType: String?,
): Boolean {
    if (!licenseValid) return false
    if (!isRememberMeUser) return false
    if (userId.isNullOrBlank()) return false
    if (muType.isNullOrBlank()) return false
    return hakAkses != null
}

fun bolehOtomatisIngatSaya(
    rememberMe: Boolean,
    username: String,
    password: String,
    sudahCobaOtomatis: Boolean,
): Boolean {
    if (!rememberMe) return false
    if (sudahCobaOtomatis) return false

    return username.isNotBlank() && password.isNotBlank()
}
