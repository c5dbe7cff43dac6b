package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel

/** Muat ulang data master, pilih jenis yang baru, lalu tutup form tambah jenis. */
internal suspend fun addJenisAndClose(
    loadMasters: suspend () -> Unit,
    newJenis: JenisModel,
    closeAddJenis: () -> Unit,
    barang: MutableState<BarangModel>
) {
    // Masters are reloaded before the new jenis is selected, so the form can find it among the
    // loaded jenis when its kode is set.
    loadMasters()
    barang.value = barang.value.copy(jenis = newJenis.kode)
    closeAddJenis()
}
