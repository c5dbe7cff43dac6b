package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.laporan.pajak.AturanSetorPajak
import snr.keikopos.feature.laporan.pajak.BarisKewajibanLayar
import snr.keikopos.feature.laporan.pajak.PeriodeSetor
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SaldoAkunRepository
import snr.keikopos.util.DateTimeUtils

/** Hari ini bila masih dalam jendela setoran [masa]; selain itu awal bulan berikutnya. */
private fun tanggalDalamJendela(masa: PeriodeSetor): String {
    val hariIni = DateTimeUtils.getCurrentDateTimeString().take(10)
    // The fallback, the first day of the following month, always lies inside that window, so the
    // prefilled date always passes the check in simpan.
    return if (dalamJendelaSetoran(hariIni, masa)) hariIni else masa.berikutnya().awalBulan
}

/** True bila tanggal jatuh dalam masa [masa] + s.d. akhir bulan berikutnya. */
private fun dalamJendelaSetoran(tanggal: String, masa: PeriodeSetor): Boolean {
    val t = tanggal.trim().take(10)
    // Fixed-width zero-padded "yyyy-MM-dd" strings compare in date order, so plain string
    // comparison works. The window runs from the start of the masa through the end of the
    // following month; blank input is never inside it.
    return t.isNotBlank() && t >= masa.awalBulan && t <= masa.berikutnya().akhirBulan
}

/**
 * Millis awal hari (UTC) dari tanggal "yyyy-MM-dd".
 * Tanggal yang tak dapat dibaca diperlakukan sebagai hari ini.
 */
private fun tanggalKeMillis(tanggal: String): Long = try {
    LocalDate.parse(tanggal.trim().take(10))
        .atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
} catch (e: Exception) {
    LocalDate.parse(
        DateTimeUtils.getCurrentDateTimeString().take(10)
    ).atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()
}

/** Tanggal dari date picker → sertakan jam saat ini; tanggal tak sah diganti waktu sekarang. */
private fun lengkapiTanggal(picked: String): String {
    val sekarang = DateTimeUtils.getCurrentDateTimeString()
    val tgl = picked.trim().take(10)
    return if (tgl.length == 10 && tgl[4] == '-' && tgl[7] == '-') {
        // Keeps the picked date and appends everything after the first 10 characters of the
        // current date-time string, which is the current time portion.
        tgl + sekarang.substring(10)
    } else sekarang
}

private fun plainNumber(v: Double): String {
    val b = AturanSetorPajak.bulat(v)
    // Whole values print without ".0", so 1500.0 gives "1500".
    return if (b == kotlin.math.floor(b)) b.toLong().toString() else b.toString()
}

private fun uang(v: Double): String {
    val b = AturanSetorPajak.bulat(v)
    val negatif = b < 0
    val mutlak = kotlin.math.abs(b)
    val utuh = kotlin.math.floor(mutlak).toLong()
    val desimal = kotlin.math.round((mutlak - utuh) * 100).toInt()
    // Reversing, chunking by 3 and reversing again groups thousands from the right: 1234567.5
    // gives "Rp 1.234.567,50", and -2500 gives "Rp -2.500".
    val rb = utuh.toString().reversed().chunked(3).joinToString(".").reversed()
    val teks = if (desimal == 0) rb else "$rb," + desimal.toString().padStart(2, '0')
    return "Rp " + (if (negatif) "-" else "") + teks
}

/** Penampung state layar setor pajak. */
private class Isi(
    val periode: MutableState<PeriodeSetor>,
    val pkp: MutableState<Boolean>,
    val finalUmkm: MutableState<Boolean>,
    val pembebasanOp: MutableState<Boolean>,
    val profilSiap: MutableState<Boolean>,
    val baris: MutableState<List<BarisKewajibanLayar>>,
    val setoran: MutableState<List<SetoranPajak>>,
    val memuat: MutableState<Boolean>,
    val muatUlang: MutableIntState,
    val pesan: MutableState<String>,
    val tingkatPesan: MutableState<ToastLevel>,
    val daftarKasBank: MutableState<List<String>>,
    val form: MutableState<FormSetor?>,
    val cariAkunTerbuka: MutableState<Boolean>,
)

private var Isi.periodeLayar: PeriodeSetor
    get() = periode.value
    set(v) { periode.value = v }
private var Isi.akanPkp: Boolean
    get() = pkp.value
    set(v) { pkp.value = v }
private var Isi.akanFinalUmkm: Boolean
    get() = finalUmkm.value
    set(v) { finalUmkm.value = v }
private var Isi.akanPembebasanOp: Boolean
    get() = pembebasanOp.value
    set(v) { pembebasanOp.value = v }
private var Isi.profilTersedia: Boolean
    get() = profilSiap.value
    set(v) { profilSiap.value = v }
private var Isi.barisTampil: List<BarisKewajibanLayar>
    get() = baris.value
    set(v) { baris.value = v }
private var Isi.riwayatSetor: List<SetoranPajak>
    get() = setoran.value
    set(v) { setoran.value = v }
private var Isi.memuatData: Boolean
    get() = memuat.value
    set(v) { memuat.value = v }
private var Isi.muatUlangKe: Int
    get() = muatUlang.intValue
    set(v) { muatUlang.intValue = v }
private var Isi.pesanToast: String
    get() = pesan.value
    set(v) { pesan.value = v }
private var Isi.tingkatPesanToast: ToastLevel
    get() = tingkatPesan.value
    set(v) { tingkatPesan.value = v }
private var Isi.daftarKasBankTersedia: List<String>
    get() = daftarKasBank.value
    set(v) { daftarKasBank.value = v }
private var Isi.formSetor: FormSetor?
    get() = form.value
    set(v) { form.value = v }
private var Isi.cariAkunTerbuka2: Boolean
    get() = cariAkunTerbuka.value
    set(v) { cariAkunTerbuka.value = v }

private fun kabari(i: Isi, teks: String, tingkat: ToastLevel = ToastLevel.Success) {
    i.pesanToast = teks
    i.tingkatPesanToast = tingkat
}

private fun simpan(
    scope: CoroutineScope,
    i: Isi,
    sessionManager: SessionManager,
    switcher: RepositorySwitcher,
    saldoAkunRepo: SaldoAkunRepository
) {
    val f = i.formSetor ?: return
    // Reads Indonesian formatting: "1.250.000,50" becomes "1250000.50", which is 1250000.5.
    // Unreadable text becomes 0.0 and is rejected by the next check.
    val jumlah = f.jumlah.replace(".", "").replace(",", ".").toDoubleOrNull() ?: 0.0
    // Amounts of 0.01 or less are rejected, including exactly 0.01.
    if (jumlah <= 0.01) {
        kabari(i, "Jumlah setoran harus lebih dari 0.", ToastLevel.Danger); return
    }
    if (f.akunKode.isBlank()) {
        kabari(i, "Akun pajak belum dipilih.", ToastLevel.Danger); return
    }
    if (f.kasBank.isBlank()) {
        kabari(i, "Kas/Bank sumber setoran belum dipilih.", ToastLevel.Danger); return
    }
    if (!dalamJendelaSetoran(f.tanggal, i.periodeLayar)) {
        kabari(
            i,
            "Tanggal setor ${f.tanggal.take(10)} di luar jendela masa ${i.periodeLayar.kunci}" +
                " (${i.periodeLayar.awalBulan} s/d ${i.periodeLayar.berikutnya().akhirBulan}).",
            ToastLevel.Danger
        ); return
    }
    // The form is captured in f and cleared before launching, so a repeated tap returns early at
    // the null check instead of recording a second deposit. On failure the entered values are
    // gone.
    i.formSetor = null
    scope.launch {
        try {
            val uid = sessionManager.getCurrentUserId()
            // Satu jurnal setoran; tanggal dipilih dilengkapi jam saat simpan.
            switcher.getJurnalRepo()!!.createSetorPajak(
                userId = uid,
                jenisPajak = f.jenis,
                periodeKey = i.periodeLayar.kunci,
                tanggal = lengkapiTanggal(f.tanggal),
                akunKewajibanKode = f.akunKode,
                kasBankKode = f.kasBank,
                jumlah = jumlah,
                nomorReferensi = f.nomorReferensi
            )
            // The reload counter is bumped only after the balance refresh succeeds, so the screen
            // reloads with updated balances.
            saldoAkunRepo.refreshSaldo(uid)
            i.muatUlangKe++
            kabari(i, "Setoran tercatat ✓")
        } catch (e: Exception) {
            // Falls back to the exception class name when there is no message.
            kabari(i, "Gagal mencatat setoran: " + (e.message ?: e::class.simpleName), ToastLevel.Danger)
        }
    }
}

/** Pilihan bulan dari nama bulan → ganti bulan pada masa terpilih. */
private fun pilihBulan(i: Isi, nama: String) {
    // An unknown month name leaves the masa unchanged.
    val bulan = (1..12).firstOrNull { AturanSetorPajak.namaBulan(it) == nama }
    if (bulan != null) {
        i.periodeLayar = i.periodeLayar.copy(bulan = bulan)
    }
}

/** Isian tahun → ganti tahun pada masa terpilih bila berupa angka. */
private fun pilihTahun(i: Isi, t: String) {
    // Non-numeric input is ignored and the previous year is kept.
    t.toIntOrNull()?.let {
        i.periodeLayar = i.periodeLayar.copy(tahun = it)
    }
}
