/*
 * Forwards the reset code, new password, state holders and navigator to submitResetPassword,
 * adding no logic of its own.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.shared.repository.AuthRepository

/**
 * Suspends until submitResetPassword finishes; code, newPassword and email are all
 * MutableState<String>, so the named arguments stop a silent swap.
 */
internal suspend fun submitNewPassword(
    authRepository: AuthRepository,
    code: MutableState<String>,
    newPassword: MutableState<String>,
    message: MutableState<String?>,
    isProcessing: MutableState<Boolean>,
    email: MutableState<String>,
    navigator: Navigator,
) = submitResetPassword(
    authRepository = authRepository,
    code = code,
    newPassword = newPassword,
    message = message,
    isProcessing = isProcessing,
    email = email,
    navigator = navigator
)
