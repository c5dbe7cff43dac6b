/*
 * Hands the repository, the cooldown maximum and six state holders unchanged to sendOtp; because
 * they are positional, email and phoneNumber must stay in the callee's parameter order.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AuthRepository

internal suspend fun sendOtpOnce(
    authRepository: AuthRepository,
    otpCooldownMax: Int,
    email: MutableState<String>,
    statusMsg: MutableState<String>,
    otpCooldown: MutableState<Int>,
    isBusy: MutableState<Boolean>,
    phoneNumber: MutableState<String>,
    otpSent: MutableState<Boolean>,
) {
    sendOtp(authRepository, otpCooldownMax, email, statusMsg, otpCooldown, isBusy, phoneNumber, otpSent)
}
