package snr.keikopos.feature.produksi

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun focusPlanKodeDelayed(
    focusPlanKode: FocusRequester
) {
    // Tunggu satu frame lalu 100 ms sebelum request focus.
    withFrameNanos { }
    // Waiting one frame lets the target be laid out first; requestFocus on an unattached requester
    // can throw.
    delay(100)
    focusPlanKode.requestFocus()
}
