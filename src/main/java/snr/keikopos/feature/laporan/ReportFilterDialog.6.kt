package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.laporan.pajak.BentukWp
import snr.keikopos.feature.laporan.pajak.MetodePph
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.SkemaPpn
import snr.keikopos.feature.laporan.penjualan.jumlahHariBulan
import snr.keikopos.global.CustomDateInput
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

// Pembebasan OP hanya dipertahankan untuk wajib pajak orang pribadi.
private fun bentukWpChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { BentukWp.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(bentukWp = it, pembebasanOp = if (it == BentukWp.ORANG_PRIBADI) pp.pembebasanOp else false)) } }

/**
 * A label that matches no entry is ignored and the callback is not called.
 */
private fun metodePphChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { MetodePph.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(metodePph = it)) } }

private fun pembebasanOpChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(pembebasanOp = on)) }

/**
 * An unknown label leaves the profile unchanged.
 */
private fun skemaPpnChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { SkemaPpn.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(skemaPpn = it)) } }

/**
 * Each toggle changes only its own item in opsi and keeps the others.
 */
private fun opsiLampiranItem1Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item1 = on))) }

private fun opsiLampiranItem2Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item2 = on))) }

private fun opsiLampiranItem3Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item3 = on))) }

private fun opsiLampiranItem4Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item4 = on))) }

private fun opsiLampiranItem5Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item5 = on))) }

private fun opsiLampiranItem6Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item6 = on))) }

private fun opsiLampiranItem7Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item7 = on))) }

private fun opsiLampiranItem8Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item8 = on))) }

private fun opsiLampiranItem9Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item9 = on))) }

/** Memilih tahun dari picker: hitung batas [from, to] (per tahun / per bulan). */
private fun yearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    perTahun: MutableState<Boolean>,
    selectedBulan: MutableState<String>,
    yr: String,
) {
    selectedYear.value = yr
    val last = if (perTahun.value) {
        "$yr-12-31"
    } else {
        // If the month cannot be parsed, month 1 is used for the day count. An unparsable year
        // passes 0 to jumlahHariBulan.
        val mo = selectedBulan.value.toIntOrNull() ?: 1
        "%s-%02d-%02d".format(yr, mo, jumlahHariBulan(yr.toIntOrNull() ?: 0, mo))
    }
    onDariChange(if (perTahun.value) "$yr-01-01" else "$yr-${selectedBulan.value}-01")
    onSampaiChange(last)
}

/** Memilih bulan. */
private fun monthSelected(
    currentYear: Int,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedBulan: MutableState<String>,
    selectedYear: MutableState<String>,
    bl: String,
) {
    selectedBulan.value = bl
    val bi = bl.toIntOrNull() ?: 1
    // If no year has been picked yet, the current year is used. For example, bulan "03" with an
    // empty year gives the range from currentYear-03-01 to that month's last day.
    val yi = selectedYear.value.toIntOrNull() ?: currentYear
    onDariChange("$yi-$bl-01")
    onSampaiChange("%s-%02d-%02d".format(yi, bi, jumlahHariBulan(yi, bi)))
}

/** Memilih tahun untuk rentang satu tahun penuh. */
private fun yearRangeSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    yr: String,
) {
    selectedYear.value = yr
    onDariChange("$yr-01-01")
    // Unlike the other handlers, this end value keeps a time of day.
    onSampaiChange("$yr-12-31 23:59:59")
}

/** Memilih jenis periode dari dropdown. Periode kustom memakai tanggal isian apa adanya. */
private fun periodSelected(
    labelCustom: String,
    today: LocalDate,
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String,
) {
    selectedPeriod.value = opt
    val nf = mapLabelToDateFilter(opt)
    val custom = opt == labelCustom
    // A custom period passes the typed dates, cut to their first 10 characters (yyyy-MM-dd), as
    // the range. Other periods pass null, so the range is derived from today.
    val r = resolveDateRange(nf, today, if (custom) dari.take(10) else null, if (custom) sampai.take(10) else null)
    // Only the first 10 characters are kept, so any time part from the resolved range is dropped.
    onDariChange(r.from.take(10))
    onSampaiChange(r.to.take(10))
}

/**
 * Helper kecil: bind field 'Dari' dengan callback yang menyelaraskan rentang tanggal.
 */
@Composable
private fun dariDateInput(
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    mod: Modifier,
) =
    CustomDateInput(
        dari.take(10),
        remember(sampai, onDariChange, onSampaiChange) {
            { baru: String ->
                val (d, s) = selaraskanRentangTanggal(baru, sampai, true)
                onDariChange(d)
                // Sampai is updated only when aligning the range changed it, which avoids an extra
                // state update when the range is already valid.
                if (s != sampai) onSampaiChange(s)
            }
        },
        "Dari", mod,
    )

/** Helper kecil untuk field 'Sampai' yang menyelaraskan rentang tanggal. */
private fun sampaiDateInputChanged(
    dari: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    baru: String,
) {
        val (d, s) = selaraskanRentangTanggal(dari, baru, false)
        // Dari is updated only when aligning the range moved it. The true/false argument above
        // marks which side was edited.
        if (d != dari) onDariChange(d)
        onSampaiChange(s)
    }
