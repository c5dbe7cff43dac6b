package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Waits one second and lowers the cooldown by one while it is still positive.
internal suspend fun otpCooldownTicker(otpCooldown: MutableState<Int>) {
    // Does nothing when the cooldown is zero or negative, so a caller must re-invoke it each
    // second.
    when {
        otpCooldown.value > 0 -> {
            delay(1000)
            otpCooldown.value = otpCooldown.value - 1
        }
    }
}
