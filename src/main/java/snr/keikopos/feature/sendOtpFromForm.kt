/*
 * Sends an OTP from the form by forwarding the caller's state holders to sendOtp, passing exactly
 * what resendOtp passes, so both act alike.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

/**
 * Named arguments keep each holder matched to its parameter, since several share one type and a
 * positional swap would still compile.
 */
internal suspend fun sendOtpFromForm(
    authRepository: AuthRepository,
    email: MutableState<String>,
    message: MutableState<String?>,
    phoneNumber: MutableState<String>,
    otpCooldown: MutableState<Int>,
    isProcessing: MutableState<Boolean>,
    requested: MutableState<Boolean>,
) = sendOtp(
    authRepository = authRepository,
    email = email,
    message = message,
    phoneNumber = phoneNumber,
    otpCooldown = otpCooldown,
    isProcessing = isProcessing,
    requested = requested
)
