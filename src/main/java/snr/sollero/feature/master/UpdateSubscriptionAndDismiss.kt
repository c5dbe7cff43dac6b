/*
 * Sends the chosen subscription type to the server, then stores it in the session and calls
 * onDismiss whatever the result.
 */
package snr.sollero.feature.master

import androidx.compose.runtime.MutableState
import snr.sollero.data.SessionManager
import snr.sollero.services.AuthService

suspend fun updateSubscriptionAndDismiss(
    sessionManager: SessionManager,
    onDismiss: () -> Unit,
    authService: AuthService,
    selectedType: MutableState<String>,
) {
    try {
        // Skipped when no email is stored; a missing expiry is sent as an empty string.
        sessionManager.muEmail?.let { mail ->
            authService.updateSubscription(
                mail,
                selectedType.value,
                sessionManager.muExpired ?: "",
            )
        }
    } catch (_: Exception) {}
    sessionManager.muType = selectedType.value
    onDismiss()
}
