package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.potongHalamanDaftar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.desktop.totalHalaman
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.StockPerLokasi

@Composable
private fun BarangListSection(
    searchBarangText: MutableState<String>,
    filteredBarang: MutableState<List<v_BarangModel>>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String,
    scope: CoroutineScope,
    barangRepo: BarangRepository,
    tampilTerhapus: MutableState<Boolean>,
    listBarang: MutableState<List<v_BarangModel>>,
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    listJenis: MutableState<List<JenisModel>>,
    listSupplier: MutableState<List<SupplierModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    multiPriceMap: MutableState<Map<String, List<BarangMultiPriceModel>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    modifier: Modifier = Modifier
) {
    // Pagination UI state
    var perHalaman by remember { mutableIntStateOf(50) }
    // Pages are counted from 1.
    var halaman by remember { mutableIntStateOf(1) }
    val query = searchBarangText.value
    val totalItems = filteredBarang.value.size
    // Any change to the search text, the number of filtered items or the page size sends the list
    // back to page 1. The effect runs after composition, so the frame that shows the change still
    // uses the old page number.
    androidx.compose.runtime.LaunchedEffect(query, totalItems, perHalaman) {
        halaman = 1
    }
    // coerceAtLeast(1) keeps an empty list on page 1 instead of 0, so the coerceIn on the next
    // line never gets a maximum below its minimum, which would throw.
    val totalPages = totalHalaman(filteredBarang.value.size, perHalaman).coerceAtLeast(1)
    // The stored page can point past the end until that reset runs, for example when the filter
    // shrinks the list. Clamping here keeps the slice and the bar within range in the meantime.
    val halamanAktif = halaman.coerceIn(1, totalPages)
    val halamanBarang: List<v_BarangModel> = potongHalamanDaftar(filteredBarang.value, halamanAktif, perHalaman)
    // Gaya desktop hanya dipakai di luar Android.
    val useDesktopStyle = CommonUiDimens.isDesktopLayoutActive() &&
        !CommonUiDimens.isAndroid()


    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Desktop: pencarian + switch Tampilkan Terhapus sejajar. Non-desktop: BarisCariUrut.
        if (useDesktopStyle) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The hint text changes with the business type. The filter logic behind it is not
                // changed here.
                CustomInput(
                    text = searchBarangText.value,
                    onValueChange = { searchBarangText.value = it },
                    placeholder = "Cari Daftar Barang",
                    modifier = Modifier.weight(1f),
                    labelInside = if (currentTipeUsaha == "APOTEK") {
                        "Kode, nama, indikasi, BPOM..."
                    } else {
                        "Kode atau nama..."
                    },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    noSnrIo = "Filter daftar barang dengan kode atau nama"
                )
                CommonCompactSwitch(
                    checked = tampilTerhapus.value,
                    onCheckedChange = { checked ->
                        tampilTerhapus.value = checked
                        scope.launch {
                            // The reload has to finish before search("") reads the full list back,
                            // so both calls run in order inside one coroutine. The switch shows
                            // the new value before the list is refreshed.
                            barangRepo.loadAll(tenantIdAktif(), lokasiAktifId(), includeTerhapus = checked)
                            listBarang.value = filterBarangAktifTerakhirDulu(barangRepo.search("").data)
                        }
                    },
                    label = "Tampilkan Terhapus",
                    noSnrIo = "Ikut menampilkan barang yang sudah dihapus (tombstone). Buka barisnya lalu Simpan untuk menghidupkannya kembali. Barang yang sudah bertransaksi tidak bisa dihapus — nonaktifkan lewat switch Aktif."
                )
            }
        } else {
            BarisCariUrut(
                isWideScreen.value,
                listOf(
                    "nama" to "Nama",
                    "kode" to "Kode",
                    "stok" to "Stok",
                    "harga" to "Harga"
                ),
                urutKey.value,
                { urutKey.value = it },
                urutNaik.value,
                { urutNaik.value = it }
            ) { fieldModifier ->
                CustomInput(
                    text = searchBarangText.value,
                    onValueChange = { searchBarangText.value = it },
                    placeholder = "Cari Daftar Barang",
                    modifier = fieldModifier,
                    labelInside = if (currentTipeUsaha == "APOTEK") {
                        "Kode, nama, indikasi, BPOM..."
                    } else {
                        "Kode atau nama..."
                    }
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        HorizontalDivider()

        // The desktop grid gets the whole filtered list, not the current page, so the paging state
        // above has no effect in this branch.
        if (useDesktopStyle) {
            // Desktop: grid berisi seluruh daftar; non-desktop: daftar per halaman.
            BarangDesktopGrid(
                items = filteredBarang.value,
                jenisLabel = { brg -> jenisLabel(listJenis, brg) },
                supplierLabel = { brg -> supplierLabel(listSupplier, brg) },
                stockLabel = { kode -> stockLabel(stockMap, kode) },
                varianStockLabel = { kode -> varianStockLabel(varianStockMap, kode) },
                batchStockLabel = { kode -> batchStockLabel(batchStockMap, kode) },
                unitStockLabel = { kode -> unitStockLabel(unitStockMap, kode) },
                onEdit = onSelectBarang,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        } else {
            // weight(1f) lets the list take the height left over, which keeps the paging bar below
            // it on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // This branch gets only the slice for the active page. The full filtered list is
                // passed alongside it.
                barangLazyContent(
                    halamanBarang,
                    onSelectBarang,
                    currentTipeUsaha,
                    listSupplier,
                    stockMap,
                    varianStockMap,
                    batchStockMap,
                    unitStockMap,
                    hargaCustomerMap,
                    multiPriceMap,
                    farmasiMap,
                    filteredBarang
                )
            }
        }

        // Bar paginasi hanya untuk tampilan non-desktop.
        if (!useDesktopStyle) {
            // The indexes are 1-based and inclusive for display. With 120 items, 50 per page and
            // page 3, the bar shows 101 to 120. An empty list shows 0 to 0.
            val startIdx = if (filteredBarang.value.isEmpty()) 0 else (halamanAktif - 1) * perHalaman + 1
            val endIdx = (halamanAktif * perHalaman).coerceAtMost(filteredBarang.value.size)
            DesktopMetaBar(
                fromIndex = startIdx,
                toIndex = endIdx,
                total = filteredBarang.value.size,
                currentPage = halamanAktif,
                perPage = perHalaman,
                onPage = { halaman = it },
                onPerPage = { perHalaman = it },
                perPageOptions = PILIHAN_PER_HALAMAN,
            )
        }
    }
}
