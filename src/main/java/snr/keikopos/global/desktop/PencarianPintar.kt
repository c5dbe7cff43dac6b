package snr.keikopos.global.desktop

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/** Palet pencarian di kepala jendela: terbuka atau tidak, dibagi antar layar. */
object PencarianPintar {
    private val terbuka = mutableStateOf(false)

    fun getTerbukaState(): State<Boolean> = terbuka
}
