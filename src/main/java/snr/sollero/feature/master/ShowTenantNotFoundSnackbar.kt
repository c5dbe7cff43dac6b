/*
 * Shows a snackbar that the tenant email was not found, suspending until it is dismissed.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

suspend fun showTenantNotFoundSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Email tenant tidak ditemukan")
}
