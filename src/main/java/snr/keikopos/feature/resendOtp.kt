/*
 * Hands the caller's Compose state holders unchanged to sendOtp, so a resend takes the same path
 * as a first send.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

/**
 * Yields whatever sendOtp returns; the holders pass by reference, so any value sendOtp writes
 * reaches the caller's UI state.
 */
internal suspend fun resendOtp(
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
