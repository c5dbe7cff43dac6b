package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.feature.laporan.pajak.akunPajakDefault
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Isi form setor dari baris kewajiban. Akun setor pakai
 * [BarisKewajibanLayar.akunPajakDefault]; kalau kosong, ambil akun default
 * untuk jenis pajaknya.
 *
 * Kas/Bank default = entri pertama daftar kas/bank; kalau tidak ada, dikosongkan.
 */
suspend fun muatFormSetorAwal(
    b: BarisKewajibanLayar,
    switcher: RepositorySwitcher,
    periodeState: MutableState<PeriodeSetor>,
    daftarKasBankState: MutableState<List<String>>,
    formState: MutableState<FormSetor?>,
) {
    // A non-blank account on the row wins; the repository lookup runs only when it is blank.
    val akun = b.akunPajakDefault.ifBlank { akunPajakDefault(switcher, b.kewajiban.jenis) }
    // The whole form is replaced, so catatan and ntpn always start empty and jumlah starts at the
    // remaining obligation.
    formState.value = FormSetor(
        jenis = b.kewajiban.jenis,
        jumlah = plainNumber(b.kewajiban.sisa),
        tanggal = tanggalDalamJendela(periodeState.value),
        akunKode = akun,
        akunNama = b.namaAkunPajak,
        kasBank = daftarKasBankState.value.firstOrNull().orEmpty(),
        catatan = "",
        ntpn = "",
    )
}
