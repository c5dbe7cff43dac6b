/*
 * Builds a purchase-order worksheet from stock held per supplier. The supplier list and location
 * codes load once. The stock rows reload whenever the selected supplier label or the supplier list
 * changes, and the search text filters those rows in memory. The grid's columns are rebuilt from
 * the location codes, with one stock column per location. Order quantities typed per row are kept
 * in a map keyed by item code. The order button hands the rows with positive quantities, and the
 * one supplier they resolve to, to onBuatPesanan, then clears the map.
 */
package snr.keikopos.feature.laporan.stock.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.laporan.StokSupplierBaris
import snr.keikopos.util.cocokKata

/** Layar stok per supplier penuh (navigator); kembali menutupnya. */
class StokPerSupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground { StokPerSupplierScreen(onBack = { nav.pop() }) }
    }
}

/**
 * This sentinel is the first dropdown option and means no supplier filter, which is sent to the
 * query as a null code.
 */
private const val SEMUA = "Semua supplier"

/**
 * Stok per supplier (dasar menyusun PO): barang supplier terpilih dengan stoknya di tiap lokasi,
 * totalnya, HPP dan nilai stok; bisa dicari menurut kode/nama. Dengan [onBuatPesanan] tiap baris
 * punya isian jumlah pesan, dan barang yang dipesan dari satu supplier diteruskan sebagai pesanan.
 */
@Composable
fun StokPerSupplierScreen(
    onBack: () -> Unit,
    onBuatPesanan: ((SupplierModel, List<Pair<StokSupplierBaris, Double>>) -> Unit)? = null,
) {
    val switcher = LocalRepositorySwitcher.current
    var supplier by remember { mutableStateOf<List<SupplierModel>>(emptyList()) }
    var lokasi by remember { mutableStateOf<List<String>>(emptyList()) }
    var pilihan by remember { mutableStateOf(SEMUA) }
    var cari by remember { mutableStateOf("") }
    var baris by remember { mutableStateOf<List<StokSupplierBaris>>(emptyList()) }
    // Quantities are keyed only by item code. They survive changes of supplier and search, and are
    // cleared only after an order is handed on.
    var pesan by remember { mutableStateOf<Map<String, Double>>(emptyMap()) }

    LaunchedEffect(Unit) {
        // The two lists load on their own, and a failure in either gives an empty list. The screen
        // then has no supplier options or no location columns, but still works.
        supplier = runCatching { switcher.barangRepository.getSupplierList() }.getOrDefault(emptyList())
        lokasi = runCatching { switcher.lokasiRepository.getLokasiList().map { it.kode } }.getOrDefault(emptyList())
    }
    // The first run happens while supplier is still empty and loads all suppliers, then the effect
    // runs again when the list arrives. A label with no matching supplier also falls back to a
    // null code, which means all suppliers.
    LaunchedEffect(pilihan, supplier) {
        val kode = if (pilihan == SEMUA) null else supplier.firstOrNull { labelSupplier(it) == pilihan }?.kode
        baris = runCatching { switcher.sumberDataStok.stokPerSupplier(kode) }.getOrDefault(emptyList())
    }
    // Searching matches against item code and name, and is recomputed on every recomposition
    // without a new query.
    val tampil = baris.filter { cocokKata(arrayOf(it.kode, it.nama), cari) }

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = "Stok per Supplier", subtitle = "Susun PO dari stok supplier", onBack = onBack, actions = { HelpButton("Purchase Order") })
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomExposedDropdown(
                value = pilihan,
                label = "Supplier",
                options = listOf(SEMUA) + supplier.map { labelSupplier(it) },
                onValueChange = { pilihan = it },
                modifier = Modifier.width(280.dp),
            )
            CustomInput(value = cari, onValueChange = { cari = it }, placeholder = "Cari kode / nama barang", modifier = Modifier.weight(1f))
            if (onBuatPesanan != null) {
                // Ordered items are taken from all loaded rows, not only the visible ones, so rows
                // hidden by the search still count. Quantities of zero or less are ignored.
                val dipesan = baris.mapNotNull { b -> pesan[b.kode]?.takeIf { it > 0.0 }?.let { b to it } }
                // Supplier terpilih, atau (Semua supplier) satu-satunya supplier barang yang dipesan.
                val pemasok = supplier.firstOrNull { labelSupplier(it) == pilihan }
                    ?: dipesan.map { it.first.supplier }.distinct().singleOrNull()?.let { k -> supplier.firstOrNull { it.kode == k } }
                CustomButton(
                    text = "BUAT NOTA PEMBELIAN (${dipesan.size})",
                    onClick = { pemasok?.let { onBuatPesanan(it, dipesan) }; pesan = emptyMap() },
                    enabled = pemasok != null && dipesan.isNotEmpty(),
                    fillMaxWidth = false,
                    tooltip = "Isi jumlah pesan barang dari satu supplier",
                )
            }
        }
        Text(
            "${tampil.size} barang · stok ${formatInputNumber(tampil.sumOf { it.total })} · nilai ${formatCurrency(tampil.sumOf { it.total * it.hpp })}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // Each location becomes a column keyed "L:" plus its code. The value mapping strips that
        // prefix to look up stokPerLokasi.
        val kolom = remember(lokasi) {
            listOf(
                DataGridColumn("supplier", "Supplier", 1f),
                DataGridColumn("kode", "Kode", 1f),
                DataGridColumn("nama", "Nama", 1.8f),
                DataGridColumn("satuan", "Satuan", 0.6f),
            ) + lokasi.map { DataGridColumn("L:$it", it, 0.7f, DataGridAlign.AKHIR, DataGridTipe.ANGKA) } + listOf(
                DataGridColumn("total", "Total", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                DataGridColumn("hpp", "HPP", 0.9f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                DataGridColumn("nilai", "Nilai", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
            )
        }
        // A new grid state is made whenever the columns change. idBaris uses the item code, so
        // codes must be unique among the rows.
        val grid = remember(kolom) {
            DataGridState<StokSupplierBaris>(kolom, idBaris = { it.kode }, nilaiUntuk = { b, k ->
                when {
                    k == "supplier" -> DataGridNilai(b.namaSupplier ?: b.supplier)
                    k == "kode" -> DataGridNilai(b.kode)
                    k == "nama" -> DataGridNilai(b.nama.orEmpty())
                    k == "satuan" -> DataGridNilai(b.satuan.orEmpty())
                    // A location with no entry for the item shows and counts as 0.
                    k.startsWith("L:") -> (b.stokPerLokasi[k.removePrefix("L:")] ?: 0.0).let { DataGridNilai(formatInputNumber(it), it) }
                    k == "total" -> DataGridNilai(formatInputNumber(b.total), b.total)
                    k == "hpp" -> DataGridNilai(formatCurrency(b.hpp), b.hpp)
                    k == "nilai" -> DataGridNilai(formatCurrency(b.total * b.hpp), b.total * b.hpp)
                    else -> DataGridNilai("")
                }
            })
        }
        DesktopDataGrid(
            state = grid, rows = tampil, modifier = Modifier.fillMaxWidth().weight(1f), kosongJudul = "Tidak ada barang untuk supplier ini",
            aksiBaris = if (onBuatPesanan == null) null else { b ->
                CustomInput(
                    value = pesan[b.kode]?.let { formatInputNumber(it) }.orEmpty(),
                    onValueChange = { t -> pesan = pesan + (b.kode to (t.replace(",", ".").toDoubleOrNull() ?: 0.0)) },
                    placeholder = "Pesan",
                    contentDescription = "Pesan ${b.kode}",
                    modifier = Modifier.width(90.dp),
                )
            },
            lebarAksi = 100.dp,
        )
    }
}

/**
 * The same label builds the dropdown options and resolves the selection back to a supplier. If two
 * suppliers share a label, the first one in the list wins.
 */
private fun labelSupplier(s: SupplierModel): String = "${s.kode} — ${s.nama.orEmpty()}"
