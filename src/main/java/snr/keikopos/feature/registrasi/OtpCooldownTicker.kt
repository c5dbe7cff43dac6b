package snr.keikopos.feature.registrasi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Kurangi cooldown OTP satu detik bila masih berjalan.
internal suspend fun otpCooldownTicker(otpCooldown: MutableState<Int>) {
    // Only one tick per call; at zero nothing waits or changes, so callers must loop to count
    // down.
    if (otpCooldown.value > 0) {
        delay(1000)
        otpCooldown.value = otpCooldown.value - 1
    }
}
