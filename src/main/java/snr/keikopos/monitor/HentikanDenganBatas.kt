package snr.keikopos.monitor

import kotlinx.coroutines.withTimeout

/**
 * Menunggu penulisan tuntas, paling lama 2 detik; bila batas habis,
 * withTimeout melempar exception.
 */
internal suspend fun hentikanDenganBatas() {
    // The timeout cancels only the wait; the writer job itself keeps running after the exception.
    withTimeout(2000L) { tungguPenulisan() }
}
