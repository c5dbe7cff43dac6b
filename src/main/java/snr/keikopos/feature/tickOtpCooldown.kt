package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Lowers a running cooldown by one after a second; a single step per call.
internal suspend fun tickOtpCooldown(otpCooldown: MutableState<Int>) {
    // Zero or below returns at once without waiting, so the caller must loop while the value is
    // positive; e.g. 3 needs three calls to reach 0.
    if (otpCooldown.value > 0) {
        delay(1_000)
        otpCooldown.value -= 1
    }
}
