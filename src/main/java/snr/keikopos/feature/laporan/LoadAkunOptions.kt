/*
 * Reads the cash/bank accounts and publishes them as code-to-name pairs for the source-account
 * dropdown.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import kotlin.Pair
import snr.keikopos.db.DatabaseHelper

/**
 * Load akun kas/bank untuk dropdown akun asal.
 */
internal suspend fun loadAkunOptions(
    akunOptions: MutableState<List<Pair<String, String>>>
) {
    val list = DatabaseHelper.sumberDataOperasional.akunKasBank()
    akunOptions.value = list.map { it.kodeAkun to it.nama }
}
