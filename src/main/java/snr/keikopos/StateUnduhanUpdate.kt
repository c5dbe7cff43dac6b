/*
 * Holds the update-download state as Compose mutable state, so the UI recomposes on each change.
 * Callers move the phase from mulai through memeriksa and mengelom to selesai or gagal, then
 * tutup. Only mulai clears the texts and the restart flag, so each attempt should begin with it.
 */
package snr.keikopos

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

import snr.keikopos.global.FaseUnduhan

/**
 * State unduhan update yang diamati UI. Persen 0..100.
 */
object StateUnduhanUpdate {
    val fase = mutableStateOf(FaseUnduhan.TIDAK_ADA)
    val persen = mutableIntStateOf(0)
    val namaBerkas = mutableStateOf("")
    val detailBerkas = mutableStateOf("")
    val pesanGalat = mutableStateOf("")
    /** `true` setelah [tandaiRestart] dipanggil; direset oleh [mulai]. */
    val sedangRestart = mutableStateOf(false)

    fun mulai() {
        fase.value = FaseUnduhan.MEMERIKSA
        persen.intValue = 0
        namaBerkas.value = ""
        detailBerkas.value = ""
        pesanGalat.value = ""
        sedangRestart.value = false
    }

    fun memeriksa() { fase.value = FaseUnduhan.MEMERIKSA }

    fun mengelom(p: Int, berkas: String, detail: String) {
        fase.value = FaseUnduhan.MENGELOM
        // Clamped to the 0..100 range, so 130 becomes 100 and -5 becomes 0.
        persen.intValue = p.coerceIn(0, 100)
        namaBerkas.value = berkas
        detailBerkas.value = detail
    }

    fun selesai() {
        fase.value = FaseUnduhan.SELESAI
        persen.intValue = 100
    }

    fun gagal(pesan: String) {
        fase.value = FaseUnduhan.GAGAL
        // The percentage and file texts keep their last values from mengelom.
        pesanGalat.value = pesan
    }

    /**
     * Only the phase is reset; the other fields keep their values until the next mulai.
     */
    fun tutup() { fase.value = FaseUnduhan.TIDAK_ADA }

    /** Tandai bahwa aplikasi sedang restart. */
    fun tandaiRestart() { sedangRestart.value = true }
}
