package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.models.JenisModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.StockPerLokasi

// Isi dialog tipe harga baru: keterangan singkat + input nama tipe
@Composable
private fun NewPriceTypeNameContent(newTypeName: MutableState<String>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Nama tipe harga baru akan langsung muncul di daftar harga variasi.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        CustomInput(
            value = getNewTypeName(newTypeName),
            onValueChange = { onNewTypeNameChange(newTypeName, it) },
            label = "Nama Tipe Harga*",
            helperText = "Nama tipe harga baru (misal: Grosir, Reseller)",
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * This writes the same search state as onSearchInputChange, so both inputs stay in sync.
 */
private fun onFilterSearchChange(searchBarangText: MutableState<String>, it: String) {
    setSearchBarangText(searchBarangText, it)
}

private fun onTampilTerhapusChange(
    scope: CoroutineScope,
    tampilTerhapus: MutableState<Boolean>,
    barangRepo: BarangRepository,
    listBarang: MutableState<List<v_BarangModel>>,
    baru: Boolean
) {
    // The toggle state changes at once, before the reload starts.
    setTampilTerhapus(tampilTerhapus, baru)
    // Muat ulang daftar barang sesuai status terhapus yang baru
    scope.launch {
        barangRepo.ambilfrmBarang_sync(terhapus = baru)
        barangRepo.ambilfrmBarang { ok, _, list ->
            if (ok) listBarang.value = list
        }
    }
}

private fun onUrutKeyChange(urutKey: MutableState<String>, it: String) {
    setUrutKey(urutKey, it)
}

private fun onUrutNaikChange(urutNaik: MutableState<Boolean>, it: Boolean) {
    setUrutNaik(urutNaik, it)
}

private fun onSearchInputChange(searchBarangText: MutableState<String>, it: String) {
    setSearchBarangText(searchBarangText, it)
}

@Composable
private fun BarangSearchInput(
    currentTipeUsaha: String,
    searchBarangText: MutableState<String>,
    mod: Modifier
) {
    CustomInput(
        value = getSearchBarangText(searchBarangText),
        onValueChange = { onSearchInputChange(searchBarangText, it) },
        label = "Cari Daftar Barang",
        placeholder = if (currentTipeUsaha == "APOTEK") "Kode, nama, indikasi, BPOM..." else "Kode atau nama...",
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(20.dp)
            )
        },
        helperText = "Filter daftar barang dengan kode atau nama",
        modifier = mod
    )
}

/**
 * The first jenis with a matching kode wins. Returns null when none matches.
 */
private fun jenisNamaOf(listJenis: MutableState<List<JenisModel>>, b: v_BarangModel): String? =
    getListJenis(listJenis).find { it.kode == b.jenis }?.nama

/**
 * The first supplier with a matching kode wins. Returns null when none matches.
 */
private fun supplierNamaOf(listSupplier: MutableState<List<SupplierModel>>, b: v_BarangModel): String? =
    getListSupplier(listSupplier).find { it.kode == b.supplier }?.nama

/**
 * Returns (lokasi, stok) pairs. An unknown kode gives an empty list.
 */
private fun stokLokasiOf(
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    kode: String
) = (getStockMap(stockMap)[kode] ?: emptyList()).map { it.lokasi to it.stok }

/**
 * An unknown kode counts as 0 variants.
 */
private fun varianCountOf(
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    kode: String
): Int = (getVarianStockMap(varianStockMap)[kode] ?: emptyList()).size

/**
 * An unknown kode counts as 0 batches.
 */
private fun batchCountOf(
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    kode: String
): Int = (getBatchStockMap(batchStockMap)[kode] ?: emptyList()).size

/**
 * Only the first value of the pair is used. An unknown kode gives 0.
 */
private fun unitCountOf(
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    kode: String
): Int = getUnitStockMap(unitStockMap)[kode]?.first ?: 0

private fun LazyListScope.barangListItems(
    halamanBarang: List<v_BarangModel>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String,
    listSupplier: MutableState<List<SupplierModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, snr.keikopos.barang_enigma.BarangEnigma.HargaCustomer?>>,
    multiPriceMap: MutableState<Map<String, List<snr.keikopos.barang_enigma.BarangEnigma.HargaMultiTipe>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiModel?>>,
    filteredBarang: MutableState<List<v_BarangModel>>
) {
    // Every lookup is by b.kode. A code missing from a map shows as an empty list, 0 or null, so
    // rows render before the stock and price maps are filled.
    items(halamanBarang) { b ->
        BarangRowItem(
            b = b,
            onTap = { onSelectBarang(b) },
            tipeUsaha = currentTipeUsaha,
            supplierNama = getListSupplier(listSupplier).find { it.kode == b.supplier }?.nama,
            stokLokasiList = getStockMap(stockMap)[b.kode] ?: emptyList(),
            varianCount = getVarianStockMap(varianStockMap)[b.kode]?.size ?: 0,
            varianList = getVarianStockMap(varianStockMap)[b.kode] ?: emptyList(),
            batchCount = getBatchStockMap(batchStockMap)[b.kode]?.size ?: 0,
            batchList = getBatchStockMap(batchStockMap)[b.kode] ?: emptyList(),
            hargaCustomer = hargaCustomerMap.value[b.kode],
            multiPriceList = multiPriceMap.value[b.kode] ?: emptyList(),
            unitStat = getUnitStockMap(unitStockMap)[b.kode],
            farmasi = farmasiMap.value[b.kode],
        )
    }

    // The empty message depends on the whole filtered list, not the current page. A page past the
    // last item shows neither rows nor the message.
    if (getFilteredBarang(filteredBarang).isEmpty()) {
        item {
            Text(
                text = "Belum ada data",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * The page number is stored as given, without being kept within the page count.
 */
private fun onHalamanChange(halaman: MutableIntState, it: Int) {
    setHalaman(halaman, it)
}

private fun onPerHalamanChange(perHalaman: MutableIntState, it: Int) {
    setPerHalaman(perHalaman, it)
}
