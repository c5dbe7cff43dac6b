/*
 * Forwards to sendOtp with a body that matches resendOtpAgain, so both routes drive the same
 * cooldown, busy flag and step holders.
 */
package snr.keikopos.feature.registrasi

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

/**
 * Parameters pass through unchanged by position, so any writes sendOtp makes reach the caller's
 * own holders, and the result is sendOtp's.
 */
internal suspend fun resendOtpStep(
        authRepository: AuthRepository,
        email: MutableState<String>,
        noWa: MutableState<String>,
        statusMsg: MutableState<String>,
        otpCooldown: MutableState<Int>,
        isBusy: MutableState<Boolean>,
        emailTerkirim: MutableState<String>,
        langkah: MutableState<LangkahRegistrasi>
) = sendOtp(
    authRepository,
    email,
    noWa,
    statusMsg,
    otpCooldown,
    isBusy,
    emailTerkirim,
    langkah
)
