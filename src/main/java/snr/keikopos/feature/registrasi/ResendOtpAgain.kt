/*
 * Forwards an OTP resend to sendOtp with the same eight state holders, matching resendOtpStep
 * argument for argument.
 */
package snr.keikopos.feature.registrasi

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

/**
 * Forwarding is positional, so swapping email, noWa or emailTerkirim would still compile.
 */
internal suspend fun resendOtpAgain(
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
