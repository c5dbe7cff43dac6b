package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SaldoAkunRepository

/**
 * Tombol "Simpan setoran": periksa isian (jumlah > 0, akun pajak, kas/bank, tanggal di jendela
 * masa), tutup form, lalu catat setorannya lewat [simpanSetor].
 */
internal fun simpanSetoran(
    scope: CoroutineScope,
    form: MutableState<FormSetor?>,
    pesan: MutableState<String?>,
    tingkatPesan: MutableState<ToastLevel>,
    periode: MutableState<PeriodeSetor>,
    saldoAkunRepo: SaldoAkunRepository,
    sessionManager: SessionManager,
    switcher: RepositorySwitcher,
    muatUlang: MutableIntState,
) {
    val f = form.value ?: return
    val jumlah = toDoubleLocale(f.jumlah)
    val masa = periode.value
    val tolak = when {
        jumlah <= 0.01 -> "Jumlah setoran harus lebih dari 0."
        f.akunKode.isBlank() -> "Akun pajak belum dipilih."
        f.kasBank.isBlank() -> "Kas/Bank sumber setoran belum dipilih."
        !dalamJendelaSetoran(f.tanggal, masa) ->
            "Tanggal setor ${f.tanggal.take(10)} di luar jendela masa ${masa.kunci} (${masa.awalBulan} s/d ${masa.berikutnya().akhirBulan})."
        else -> null
    }
    if (tolak != null) {
        kabari(pesan, tingkatPesan, tolak, ToastLevel.Danger)
        return
    }
    form.value = null
    scope.launch { simpanSetor(f, jumlah, switcher, saldoAkunRepo, sessionManager, periode, muatUlang, tingkatPesan, pesan) }
}

internal fun periodeOf(periode: MutableState<PeriodeSetor>): PeriodeSetor = periode.value

/** Ganti bulan masa dari nama bulannya; nama yang tidak dikenal diabaikan. */
internal fun updateBulan(periode: MutableState<PeriodeSetor>, nama: String) {
    val bulan = (1..12).firstOrNull { snr.keikopos.feature.laporan.pajak.AturanSetorPajak.namaBulan(it) == nama } ?: return
    periode.value = periode.value.copy(bulan = bulan)
}

internal fun updateTahun(periode: MutableState<PeriodeSetor>, tahun: String) {
    tahun.toIntOrNull()?.let { periode.value = periode.value.copy(tahun = it) }
}

internal fun pkpOf(pkp: MutableState<Boolean>): Boolean = pkp.value
internal fun finalUmkmOf(finalUmkm: MutableState<Boolean>): Boolean = finalUmkm.value
internal fun updateFinalUmkm(finalUmkm: MutableState<Boolean>, nilai: Boolean) { finalUmkm.value = nilai }
internal fun pembebasanOpOf(pembebasanOp: MutableState<Boolean>): Boolean = pembebasanOp.value
internal fun updatePembebasanOp(pembebasanOp: MutableState<Boolean>, nilai: Boolean) { pembebasanOp.value = nilai }
