/*
 * Loads and shows the daily cashier recap. The screen creates one RekapKasirViewModel and asks it
 * to load whenever the chosen date is a valid ISO date. It then shows one card per cashier through
 * RekapKasirDaftarKartu, or, while the view model's komponenTerbuka names a cashier and component,
 * the RekapKasirDetail view in place of the list. Cards send print and component clicks back to
 * the view model as cetak and bukaKomponen. The detail view reads the cashier's full
 * RekapKasirHarian through kasir(userId) and closes through tutupKomponen, so all navigation
 * inside the report is view model state rather than navigator screens.
 */
package snr.keikopos.feature.laporan.rekap_kasir

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.RSalesDailyUser

/** Layar Rekap Kasir sebagai layar Voyager (didorong navigator; kembali = pop). */
class RekapKasirFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails when no Voyager navigator is in the composition, so this screen
        // must be pushed onto one; back pops it off the stack.
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground { RekapKasirScreen(onBack = { nav.pop() }) }
    }
}

/**
 * Rekap kasir harian: pilih tanggal, tiap kasir yang bertransaksi tampil sebagai kartu
 * ([RekapUserCard]); klik komponen membuka rincian dokumennya, CETAK mencetak rekapnya.
 */
@Composable
fun RekapKasirScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val scope = rememberCoroutineScope()
    // Because remember has no keys, the view model, the switcher and the scope are captured once
    // at first composition. The scope comes from rememberCoroutineScope, so loads still running
    // are cancelled when this composable leaves the composition.
    val viewModel = remember { RekapKasirViewModel(switcher, scope) }
    val state = viewModel.state

    // The effect restarts on every edit of the date text. A partly typed value fails
    // LocalDate.parse and starts no load. The view model starts with today's date, so the first
    // composition loads today.
    LaunchedEffect(state.selectedDate) {
        if (runCatching { java.time.LocalDate.parse(state.selectedDate) }.isSuccess) viewModel.muat()
    }

    val terbuka = viewModel.komponenTerbuka
    // This lookup can return null after a reload for another date drops that cashier from
    // rekapKasir. The list is then shown even though komponenTerbuka is still set.
    val kasirTerbuka = terbuka?.let { viewModel.kasir(it.first) }
    // The detail view takes over the whole screen, and the early return skips the list layout.
    if (terbuka != null && kasirTerbuka != null) {
        RekapKasirDetail(viewModel, kasirTerbuka, terbuka.second)
        return
    }

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = "Rekap Kasir", subtitle = "Rekap harian per kasir", onBack = onBack)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomDateInput(value = state.selectedDate, onValueChange = { viewModel.pilihTanggal(it) }, label = "Tanggal", modifier = Modifier.width(180.dp))
            CustomButton(text = "TAMPILKAN", onClick = { viewModel.muat() }, enabled = !state.isLoading, fillMaxWidth = false)
        }
        // The message is a pair of text and an error flag, and only error messages use the theme's
        // error colour.
        state.message?.let { (pesan, gagal) ->
            Text(pesan, color = if (gagal) MaterialTheme.colorScheme.error else Color.Unspecified, style = MaterialTheme.typography.bodySmall)
        }
        when {
            // Loading is tested before emptiness because muat sets isLoading without clearing
            // data. During a reload the old cards are replaced by the loading text.
            state.isLoading -> Text("Memuat rekap...")
            state.data.isEmpty() -> Text("Tidak ada transaksi kasir pada tanggal ini")
            else -> RekapKasirDaftarKartu(
                data = state.data,
                onPrint = { viewModel.cetak(it) },
                voidSummary = state.voidSummary,
                pointDari = { viewModel.pointDari(it) },
                onKomponenClick = { rekap, kunci -> viewModel.bukaKomponen(rekap.userId, kunci) },
            )
        }
    }
}

/** Kartu rekap tiap kasir: grid di layar lebar, daftar di layar sempit. */
@Composable
fun RekapKasirDaftarKartu(
    data: List<RSalesDailyUser>,
    onPrint: (RSalesDailyUser) -> Unit,
    voidSummary: String,
    pointDari: (RSalesDailyUser) -> Double,
    onKomponenClick: (RSalesDailyUser, String) -> Unit,
) {
    // In the wide layout, GridCells.Adaptive fits as many columns of at least 340dp as the width
    // allows. For example, about 1000dp of width gives 2 columns, and a width under 340dp still
    // gives 1.
    if (CommonUiDimens.isWideScreen) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(340.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Lazy keys come from RSalesDailyUser.id, so ids must not repeat within data, because
            // lazy layouts reject duplicate keys. pointDari runs for each card as it is composed.
            items(data, key = { it.id }) { rekap ->
                RekapUserCard(rekap, { onPrint(rekap) }, voidSummary, pointDari(rekap)) { kunci -> onKomponenClick(rekap, kunci) }
            }
        }
    } else {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(data, key = { it.id }) { rekap ->
                RekapUserCard(rekap, { onPrint(rekap) }, voidSummary, pointDari(rekap)) { kunci -> onKomponenClick(rekap, kunci) }
            }
        }
    }
}

/**
 * Rincian rekap satu kasir: semua komponen (termasuk fee rekanan dan overhead) di kiri, dokumen
 * komponen [kunci] di kanan.
 */
@Composable
fun RekapKasirDetail(viewModel: RekapKasirViewModel, kasir: RekapKasirHarian, kunci: String) {
    // This is null when kunci is not among the cashier's components. The title then reads just
    // "Rincian", and the grid gets no rows and shows its empty message.
    val komponen = kasir.komponen.firstOrNull { it.kunci == kunci }
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(
            title = "Rincian ${komponen?.label?.trim()?.removePrefix("- ").orEmpty()}",
            subtitle = "Kasir ${kasir.userId} · ${kasir.dari}",
            onBack = { viewModel.tutupKomponen() },
        )
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.width(300.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
                // The left column lists every component of the cashier, with the open one
                // highlighted and in bold. Clicking another row uses the handler built by
                // RekapKasirDetailBukaKomponen for that row.
                kasir.komponen.forEach { k ->
                    Row(
                        Modifier.fillMaxWidth()
                            .background(if (k.kunci == kunci) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent)
                            .clickable(onClick = RekapKasirDetailBukaKomponen(viewModel, kasir, k))
                            .padding(horizontal = 8.dp, vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("${k.label} (${k.jumlah})", style = MaterialTheme.typography.bodyMedium,
                            fontWeight = if (k.kunci == kunci) FontWeight.Bold else FontWeight.Normal)
                        Text(formatCurrency(k.nilai), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // The grid state has no remember keys, so it stays the same while the user switches
            // components. This works because its columns and value mapping do not depend on kunci;
            // only the rows passed below change.
            val grid = remember {
                DataGridState<IndexedValue<BarisKomponen>>(
                    listOf(
                        DataGridColumn("noTrx", "No. Transaksi", 1.1f),
                        DataGridColumn("tanggal", "Tanggal", 1f),
                        DataGridColumn("partner", "Customer / Supplier / Keterangan", 1.6f),
                        DataGridColumn("caraBayar", "Cara Bayar", 1.2f),
                        DataGridColumn("total", "Nominal Dokumen", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                        DataGridColumn("nilai", "Nilai", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                    ),
                    idBaris = { it.index },
                    nilaiUntuk = { (_, b), k ->
                        when (k) {
                            "noTrx" -> DataGridNilai(b.dokumen.noTrx)
                            "tanggal" -> DataGridNilai(b.dokumen.tanggal.orEmpty())
                            "partner" -> DataGridNilai(listOf(b.dokumen.namaPartner, b.dokumen.keterangan).filter { it.isNotBlank() }.distinct().joinToString(" · "))
                            "caraBayar" -> DataGridNilai(b.dokumen.caraBayar)
                            "total" -> DataGridNilai(formatCurrency(b.dokumen.total), b.dokumen.total)
                            "nilai" -> DataGridNilai(formatCurrency(b.nilai), b.nilai)
                            else -> DataGridNilai("")
                        }
                    },
                )
            }
            DesktopDataGrid(
                state = grid,
                rows = komponen?.baris.orEmpty().withIndex().toList(),
                modifier = Modifier.weight(1f).fillMaxHeight(),
                kosongJudul = "Tidak ada dokumen pada komponen ini",
            )
        }
    }
}
