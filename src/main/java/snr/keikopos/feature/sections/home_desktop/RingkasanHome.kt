/*
 * Computes the figures behind the desktop home and dashboard, then draws them. rentangDashboard
 * turns a period into a start date, and muatRingkasanHome runs the dashboard DAO queries for that
 * range, calls the chart helper for a window at least hariGrafik days long, and packs the results
 * into RingkasanHome. Each card composable takes one part of that summary and draws it inside a
 * frame passed as a KartuDashboard, so the caller decides the card styling. PencarianBarangHome
 * stands apart and queries the product DAO directly as the user types.
 */
package snr.keikopos.feature.sections.home_desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus
import kotlinx.datetime.todayIn
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DashboardSummaryHelper
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber

/** Bingkai satu kartu dashboard: modifier dan isinya. */
typealias KartuDashboard = @Composable (Modifier, @Composable ColumnScope.() -> Unit) -> Unit

/** Angka satu rentang untuk beranda/dashboard, dihitung dari nota penjualan di DB tenant. */
internal data class RingkasanHome(
    val omzet: Double,
    val nota: Int,
    val labaKotor: Double,
    val grafik: List<TitikGrafikDB>,
    val terlaris: List<BarangLaris>,
    val kasir: List<KasirRingkas>,
    val stokMenipis: Int,
)

/** Rentang tanggal satu periode dashboard yang berakhir hari ini (Custom tanpa tanggal = hari ini). */
internal fun rentangDashboard(periode: DashboardPeriod, hariIni: LocalDate): LocalDate = when (periode) {
    DashboardPeriod.TODAY, DashboardPeriod.CUSTOM -> hariIni
    /**
     * Six days back plus today gives a seven-day inclusive range.
     */
    DashboardPeriod.THIS_WEEK -> hariIni.minus(6, DateTimeUnit.DAY)
    /**
     * The range starts on the first day of the current month, so it grows as the month goes on.
     */
    DashboardPeriod.THIS_MONTH -> LocalDate(hariIni.year, hariIni.month, 1)
    DashboardPeriod.THIS_YEAR -> LocalDate(hariIni.year, 1, 1)
}

/**
 * Loads the summary for dari through sampai. Both dates reach the DAO queries as the ISO
 * yyyy-MM-dd text produced by LocalDate.toString.
 */
internal suspend fun muatRingkasanHome(db: KeikoDatabase, dari: LocalDate, sampai: LocalDate, hariGrafik: Int): RingkasanHome {
    val dao = db.dashboardDao()
    val a = dari.toString()
    val b = sampai.toString()
    val penjualan = dao.penjualanPerTanggal(a, b)
    val nota = dao.notaPerTanggal(a, b)
    // The chart covers at least hariGrafik days so a one-day period still shows the days before it.
    val hari = maxOf(hariGrafik, dari.daysUntil(sampai) + 1)
    // With hariGrafik 7 and a one-day period, daysUntil gives 0, so hari is max(7, 1) = 7; a
    // 31-day month gives 31.
    val grafik = DashboardSummaryHelper.grafik(db, rentangGrafik(sampai, hari))
    // Omzet and gross profit sum the per-date sales rows, and the note count sums the per-date
    // counts, so an empty range yields zeros. The low-stock query takes neither date.
    return RingkasanHome(
        omzet = penjualan.sumOf { it.totalSubTotal },
        nota = nota.sumOf { it.jumlahNota }.toInt(),
        labaKotor = penjualan.sumOf { it.labaKotor },
        grafik = grafik,
        terlaris = dao.barangTerlaris(a, b, 5).map { BarangLaris(it.nama, it.qty, it.nilai) },
        kasir = dao.notaPerKasir(a, b).map { KasirRingkas(it.nama, it.nota, it.total, it.tunai) }.sortedWith(KasirRingkasTotalDescending()),
        stokMenipis = dao.jumlahStokMenipis(5.0),
    )
}

/**
 * Reads today's date from the system clock in the device's default time zone, so the value turns
 * over at local midnight.
 */
internal fun hariIni(): LocalDate = Clock.System.todayIn(TimeZone.currentSystemDefault())

/** Kartu penjualan, nota, laba kotor dan rata-rata nota; [kartu] bingkai tiap kartu. */
@Composable
internal fun KartuAngka(r: RingkasanHome, kartu: KartuDashboard) {
    // Lays out four equal-width cards. The average note guards against zero notes: 1,500,000 over
    // 3 notes shows 500,000, and no notes shows 0 instead of dividing by zero.
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        listOf(
            "Penjualan" to formatCurrency(r.omzet),
            "Nota" to formatNumber(r.nota),
            "Laba Kotor" to formatCurrency(r.labaKotor),
            "Rata-rata Nota" to formatCurrency(if (r.nota > 0) r.omzet / r.nota else 0.0),
        ).forEach { (label, nilai) ->
            kartu(Modifier.weight(1f)) {
                Text(label, style = MaterialTheme.typography.labelMedium)
                Text(nilai, style = MaterialTheme.typography.titleLarge)
            }
        }
    }
}

/**
 * Draws one bar per point, each scaled against the largest sales value, with the first and last
 * point dates as a caption.
 */
@Composable
internal fun GrafikHarian(titik: List<TitikGrafikDB>, kartu: KartuDashboard) {
    // Scale reference, which is 1.0 when there are no points or none above zero; each height
    // fraction is clamped to 0.01..1, so empty days stay visible as a sliver.
    val maks = titik.maxOfOrNull { it.penjualan }?.takeIf { it > 0 } ?: 1.0
    kartu(Modifier.fillMaxWidth()) {
        Text("Grafik Penjualan", style = MaterialTheme.typography.titleMedium)
        Row(Modifier.fillMaxWidth().height(120.dp), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            titik.forEach { t ->
                Box(Modifier.weight(1f).fillMaxHeight((t.penjualan / maks).toFloat().coerceIn(0.01f, 1f))
                    .background(MaterialTheme.colorScheme.primary))
            }
        }
        Text("${titik.firstOrNull()?.tanggal ?: ""} – ${titik.lastOrNull()?.tanggal ?: ""}", style = MaterialTheme.typography.labelSmall)
    }
}

/**
 * Lists each cashier with note count, total and cash amount in fixed-width columns, in the order
 * the caller supplies.
 */
@Composable
internal fun DaftarKasir(kasir: List<KasirRingkas>, kartu: KartuDashboard) {
    kartu(Modifier.fillMaxWidth()) {
        Text("Ringkasan Kasir", style = MaterialTheme.typography.titleMedium)
        // With no rows, the message is the card's only content and the loop below draws nothing.
        if (kasir.isEmpty()) Text("Belum ada nota.", style = MaterialTheme.typography.bodySmall)
        kasir.forEach { k ->
            Row(Modifier.fillMaxWidth()) {
                Text(k.nama, Modifier.weight(1f))
                Text("${k.nota} nota", Modifier.width(80.dp))
                Text(formatCurrency(k.total), Modifier.width(140.dp))
                Text("tunai ${formatCurrency(k.tunai)}", Modifier.width(160.dp))
            }
        }
    }
}

@Composable
internal fun DaftarTerlaris(barang: List<BarangLaris>, kartu: KartuDashboard) {
    kartu(Modifier.fillMaxWidth()) {
        Text("Barang Terlaris", style = MaterialTheme.typography.titleMedium)
        if (barang.isEmpty()) Text("Belum ada penjualan.", style = MaterialTheme.typography.bodySmall)
        barang.forEach { b ->
            Row(Modifier.fillMaxWidth()) {
                Text(b.nama, Modifier.weight(1f))
                Text(formatNumber(b.qty), Modifier.width(60.dp))
                Text(formatCurrency(b.nilai), Modifier.width(140.dp))
            }
        }
    }
}

/** Pencarian barang dari beranda: kode/nama, satu baris per barang dengan harga dan stok semua lokasi. */
@Composable
internal fun PencarianBarangHome() {
    var cari by remember { mutableStateOf("") }
    var hasil by remember { mutableStateOf(emptyList<HasilCari>()) }
    // Restarts on every change to cari, and Compose cancels the previous search, so only the
    // latest text fills hasil.
    LaunchedEffect(cari) {
        // Blank input clears the list without querying. Rows come back per product and location,
        // so they are grouped by kode; groupBy keeps first-seen order, and only the first eight
        // codes are shown.
        hasil = if (cari.isBlank()) emptyList() else DatabaseHelper.database.barangDao().searchVBarang(cari.trim(), -1, 0).groupBy { it.kode }.values.take(8).map { perLokasi ->
            val b = perLokasi.first()
            // Name and price come from the first location row, with kode used when the name is
            // null. Stock is the sum over all rows, so a product with 3 in one location and 4 in
            // another shows stok 7.
            HasilCari("Barang", b.nama ?: b.kode, "${b.kode} · ${formatCurrency(b.harga)} · stok ${formatNumber(perLokasi.sumOf { it.stok })}", Icons.Default.Inventory, Color.Unspecified) {}
        }
    }
    OutlinedTextField(cari, { cari = it }, Modifier.fillMaxWidth(), leadingIcon = HomeDesktopPencarianIcon,
        placeholder = { Text("Cari barang…") }, singleLine = true)
    hasil.forEach { h ->
        Row(Modifier.fillMaxWidth().clickable { h.aksi() }.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(h.ikon, contentDescription = h.grup)
            Text(h.judul, Modifier.padding(start = 8.dp).weight(1f))
            Text(h.keterangan, style = MaterialTheme.typography.bodySmall)
        }
    }
}
