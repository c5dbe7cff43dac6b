/*
 * Turns one cashier's RSalesDailyUser into on-screen and printed form. nilaiKomponenRekap maps
 * each key of URUTAN_KOMPONEN to a field of the recap, and ringkasanRekap lists the cash summary
 * rows. RekapUserCard and strukRekapKasir both walk these two lists in the same order, so the card
 * and the receipt show the same lines. The point exchange value is not a field of the recap, so it
 * is passed in by the caller, which in the view model comes from pointDari.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.RSalesDailyUser

/** Nilai komponen [kunci] (lihat [URUTAN_KOMPONEN]) pada rekap [rekap]; tukar point dari [point]. */
fun nilaiKomponenRekap(rekap: RSalesDailyUser, kunci: String, point: Double): Double = when (kunci) {
    "penjualan" -> rekap.totalSales
    "jual_tunai" -> rekap.totalSalesCash
    "jual_nontunai" -> rekap.totalSalesNonCash
    "jual_kredit" -> rekap.totalSalesKredit
    "jual_point" -> point
    "piutang_tunai" -> rekap.piutangCash
    "hutang_tunai" -> rekap.hutangCash
    "beli_tunai" -> rekap.beliCash
    "biaya_tunai" -> rekap.biayaCash
    "retur_jual_tunai" -> rekap.returJualCash
    "retur_beli_tunai" -> rekap.returBeliCash
    "kas_keluar" -> rekap.kasKeluarCash
    "kas_masuk" -> rekap.kasMasukCash
    else -> 0.0
}

/** Baris ringkasan di bawah komponen: modal, total tunai dan non tunai, setoran, selisih. */
fun ringkasanRekap(rekap: RSalesDailyUser): List<Pair<String, Double>> = listOf(
    "Modal Awal" to rekap.modalAwal,
    "Total Tunai" to rekap.totalCash,
    "Total Non Tunai" to rekap.totalNonCash,
    "Setoran" to rekap.setoran,
    "Selisih" to rekap.selisih,
)

/**
 * Kartu rekap satu kasir: komponen menurut [URUTAN_KOMPONEN] (klik membuka rinciannya lewat
 * [onKomponenClick]), ringkasan kas, [voidSummary] bila ada, dan tombol cetak.
 */
@Composable
fun RekapUserCard(
    rekap: RSalesDailyUser,
    onPrint: () -> Unit,
    voidSummary: String,
    pointDari: Double,
    onKomponenClick: (String) -> Unit,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Kasir: ${rekap.userId}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(rekap.tanggal, style = MaterialTheme.typography.bodySmall)
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            // Each component row is clickable and reports only its key. A key that
            // nilaiKomponenRekap does not know shows 0 through its else branch.
            URUTAN_KOMPONEN.forEach { (kunci, label) ->
                val nilai = nilaiKomponenRekap(rekap, kunci, pointDari)
                Row(
                    Modifier.fillMaxWidth().clickable { onKomponenClick(kunci) }.padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(label, style = MaterialTheme.typography.bodyMedium)
                    Text(formatCurrency(nilai), style = MaterialTheme.typography.bodyMedium)
                }
            }
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            ringkasanRekap(rekap).forEach { (label, nilai) ->
                Row(Modifier.fillMaxWidth().semantics(mergeDescendants = true) {}, horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    Text(
                        formatCurrency(nilai),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = if (label == "Selisih" && nilai < 0) MaterialTheme.colorScheme.error else Color.Unspecified,
                    )
                }
            }
            // An empty or blank summary, which is what ringkasanVoid returns for a day without
            // voids, hides this line.
            if (voidSummary.isNotBlank()) {
                Text(voidSummary, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
            CustomButton(text = "CETAK", onClick = onPrint, icon = Icons.Default.Print, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/** Teks struk rekap kasir untuk printer struk selebar [lebarMm] (58 → 32 kolom, 80 → 48 kolom). */
fun strukRekapKasir(rekap: RSalesDailyUser, point: Double, voidSummary: String, lebarMm: Int = 58): String {
    // Any paper width of 80mm or more gives 48 characters per line, and everything narrower gives
    // 32. For example, 76 gives 32.
    val cpl = if (lebarMm >= 80) 48 else 32
    val garis = "-".repeat(cpl)
    // The left text is cut so that at least one space stays before the right text, then padded so
    // the right text ends exactly at column cpl. With cpl 32 and a right text of 10 characters,
    // the left keeps at most 21 characters and is padded to 22, making a 32-character line.
    fun kiriKanan(kiri: String, kanan: String) = kiri.take(cpl - kanan.length - 1).padEnd(cpl - kanan.length) + kanan
    return buildString {
        appendLine("REKAP KASIR")
        appendLine("Tgl  : ${rekap.tanggal}")
        appendLine("Kasir: ${rekap.userId}")
        appendLine(garis)
        URUTAN_KOMPONEN.forEach { (kunci, label) -> appendLine(kiriKanan(label, formatCurrency(nilaiKomponenRekap(rekap, kunci, point)))) }
        appendLine(garis)
        ringkasanRekap(rekap).forEach { (label, nilai) -> appendLine(kiriKanan(label, formatCurrency(nilai))) }
        if (voidSummary.isNotBlank()) {
            appendLine(garis)
            // The void summary is cut to one printed line instead of wrapping.
            appendLine(voidSummary.take(cpl))
        }
    }
}
