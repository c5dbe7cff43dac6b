package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/** Tombol Enter fisik (utama atau numpad); jenis kejadiannya (KeyDown) diperiksa pemanggil. */
fun KeyEvent.isEnterFisik(): Boolean = key == Key.Enter || key == Key.NumPadEnter

/** True untuk tombol Enter (utama atau numpad) yang baru ditekan. */
private fun KeyEvent.enterDitekan(): Boolean =
    type == KeyEventType.KeyDown && (key == Key.Enter || key == Key.NumPadEnter)

/** Enter di kolom ini memindahkan fokus ke kolom berikutnya (Enter tidak diteruskan ke kolom). */
fun Modifier.onEnterPindahFokus(focusManager: FocusManager): Modifier =
    onPreviewKeyEvent {
        if (it.enterDitekan()) {
            focusManager.moveFocus(FocusDirection.Next)
            true
        } else {
            false
        }
    }

/** Enter di elemen ini menjalankan [aksi] (Enter tidak diteruskan). */
fun Modifier.onEnterAksi(aksi: () -> Unit): Modifier =
    onPreviewKeyEvent {
        if (it.enterDitekan()) {
            aksi()
            true
        } else {
            false
        }
    }

/**
 * Meminta fokus tanpa membuat program gagal bila [focusRequester] belum terpasang ke elemen
 * (mis. kolomnya belum tampil); permintaan itu diabaikan.
 */
fun fokusAman(focusRequester: FocusRequester) {
    runCatching { focusRequester.requestFocus() }
}

/**
 * Teks kolom angka yang diingat untuk sebuah nilai Double. Mengembalikan (teks, pengubah):
 * pengubah menyimpan ketikan (angka, koma, titik, minus) dan mengirim nilainya lewat
 * [onNilaiChange]. Bila [nilai] berubah dari luar, teks ikut diganti.
 */
@Composable
fun ingatTeksAngka(nilai: Double, onNilaiChange: (Double) -> Unit): Pair<String, (String) -> Unit> {
    var teks by remember { mutableStateOf(if (nilai == 0.0) "" else formatInputNumber(nilai)) }
    // While the typed text still means the current value it is shown as typed (e.g. "12,"); a
    // value changed elsewhere is shown in input form instead.
    val tampil = if (toDoubleLocale(teks) == nilai) teks else if (nilai == 0.0) "" else formatInputNumber(nilai)
    val ubah: (String) -> Unit = remember(onNilaiChange) {
        { baru: String ->
            val saring = baru.filter { it.isDigit() || it == ',' || it == '.' || it == '-' }
            teks = saring
            onNilaiChange(toDoubleLocale(saring))
        }
    }
    return tampil to ubah
}
