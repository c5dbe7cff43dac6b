/*
 * Supports the barang master screen with icon getters, one-line readers and writers over
 * MutableState, label builders for the list, the post-save and snackbar steps of the save flow,
 * small form controls, a hover tooltip modifier, and the list renderers for phone and desktop
 * layouts. Many functions take the screen's MutableState objects directly and read or assign
 * .value, so the caller keeps ownership of the state and each assignment recomposes its readers.
 * After a write, afterSave triggers a sync, reloads the list and then reports the fresh v_Barang
 * row; code clashes end in one of the snackbar helpers. The renderers turn stock and price maps
 * keyed by barang kode into text for each row.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddBox
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.recalculateStockForBarang
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.fokusAman
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.StockPerLokasi

// Members the parts of BarangScreen use and that no part declares: state accessors, the icons and
// small controls of the form, the helpers of the save/adopt flow and the screen's context.

// ── Ikon form barang ─────────────────────────────────────────────────────────
internal val SearchIcon: ImageVector get() = Icons.Default.Search
/**
 * Each getter resolves its Material icon on every read rather than storing it.
 */
internal val Refresh: ImageVector get() = Icons.Default.Refresh
internal val Add: ImageVector get() = Icons.Default.Add
internal val Calculator: ImageVector get() = Icons.Default.Calculate
internal val BiayaIcon: ImageVector get() = Icons.Default.Receipt
internal val ExpandIcon: ImageVector get() = Icons.Default.KeyboardArrowDown
internal val AddBox: ImageVector get() = Icons.Default.AddBox

// ── Akses state ──────────────────────────────────────────────────────────────
internal fun barangOf(barang: MutableState<BarangModel>): BarangModel = barang.value
/**
 * These accessors only read or assign .value, so any write recomposes the composables that read
 * the same state.
 */
internal fun updateBarang(barang: MutableState<BarangModel>, v: BarangModel) { barang.value = v }
internal fun setFarmasiKategori(farmasiKategori: MutableState<String?>, v: String?) { farmasiKategori.value = v }
internal fun setFarmasiBentuk(farmasiBentuk: MutableState<String?>, v: String?) { farmasiBentuk.value = v }
internal fun setFarmasiIndikasi(farmasiIndikasi: MutableState<String>, v: String) { farmasiIndikasi.value = v }
internal fun setFarmasiKomposisi(farmasiKomposisi: MutableState<String>, v: String) { farmasiKomposisi.value = v }
internal fun isTipeExpanded(tipeExpanded: MutableState<Boolean>): Boolean = tipeExpanded.value
internal fun setTipeExpanded(tipeExpanded: MutableState<Boolean>, v: Boolean) { tipeExpanded.value = v }
internal fun isLokasiExpanded(lokasiExpanded: MutableState<Boolean>): Boolean = lokasiExpanded.value
internal fun isKategoriExpanded(kategoriExpanded: MutableState<Boolean>): Boolean = kategoriExpanded.value
internal fun setKategoriExpanded(kategoriExpanded: MutableState<Boolean>, v: Boolean) { kategoriExpanded.value = v }
/**
 * The stock maps are keyed by barang kode; the value types differ per kind of stock detail.
 */
internal fun getStockMap(s: MutableState<Map<String, List<StockPerLokasi>>>) = s.value
internal fun getVarianStockMap(s: MutableState<Map<String, List<Pair<String, Double>>>>) = s.value
internal fun getBatchStockMap(s: MutableState<Map<String, List<Triple<String, String, Double>>>>) = s.value
internal fun getUnitStockMap(s: MutableState<Map<String, Pair<Int, Double>>>) = s.value
internal fun getListJenis(s: MutableState<List<JenisModel>>): List<JenisModel> = s.value
internal fun getListSupplier(s: MutableState<List<SupplierModel>>): List<SupplierModel> = s.value
/**
 * supplierListOf returns the same list as getListSupplier, and listLokasiOf and listLokasi return
 * the same list as getListLokasi.
 */
internal fun supplierListOf(s: MutableState<List<SupplierModel>>): List<SupplierModel> = s.value
internal fun getListLokasi(s: MutableState<List<LokasiModel>>): List<LokasiModel> = s.value
internal fun listLokasiOf(s: MutableState<List<LokasiModel>>): List<LokasiModel> = s.value
internal fun listLokasi(s: MutableState<List<LokasiModel>>): List<LokasiModel> = s.value
internal fun lokasiOf(lokasi: MutableState<String>): String = lokasi.value
internal fun getSearchBarangText(s: MutableState<String>): String = s.value
internal fun setSearchBarangText(s: MutableState<String>, v: String) { s.value = v }
/**
 * MutableIntState is written through intValue, which keeps the page numbers as plain ints.
 */
internal fun setHalaman(s: MutableIntState, v: Int) { s.intValue = v }
internal fun setPerHalaman(s: MutableIntState, v: Int) { s.intValue = v }
internal fun updateSupplierSearchValue(s: MutableState<TextFieldValue>, v: TextFieldValue) { s.value = v }
internal fun getCustomerTypes(s: MutableState<List<CustomerTypeEntity>>): List<CustomerTypeEntity> = s.value
internal fun readCustomerTypes(s: MutableState<List<CustomerTypeEntity>>): List<CustomerTypeEntity> = s.value
internal fun readAdditionalPrices(s: MutableState<Map<String, Double>>): Map<String, Double> = s.value
internal fun readShowAdditionalPrices(s: MutableState<Boolean>): Boolean = s.value
internal fun setShowAdditionalPrices(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setMintaFokusHargaCustomer(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowUpgradeDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setOngkosAngkutInput(s: MutableState<String>, v: String) { s.value = v }
internal fun setCropImagePath(s: MutableState<String>, v: String) { s.value = v }
internal fun getNewTypeName(s: MutableState<String>): String = s.value
internal fun onNewTypeNameChange(s: MutableState<String>, v: String) { s.value = v }

/** Harga tipe customer [customerType] di peta harga tambahan (kunci = nama tipe). */
internal fun updateAdditionalPrice1(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double) {
    // Assigns a new map with the tipe's nama mapped to the price, replacing any earlier price
    // under that name: {"Grosir" to 9000} updated with 8500 becomes {"Grosir" to 8500}.
    additionalPrices.value = additionalPrices.value + (customerType.nama to harga)
}

/**
 * The body is identical to updateAdditionalPrice1.
 */
internal fun updateAdditionalPrice2(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double) {
    additionalPrices.value = additionalPrices.value + (customerType.nama to harga)
}

// ── Label daftar barang ──────────────────────────────────────────────────────
internal fun jenisLabel(listJenis: MutableState<List<JenisModel>>, b: v_BarangModel): String =
    listJenis.value.find { it.kode == b.jenis }?.nama ?: (b.jenis ?: "")

/**
 * Shows the supplier's name for the row's supplier code, the raw code when no supplier matches,
 * and an empty text when the code is null; jenisLabel works the same way with the jenis list.
 */
internal fun supplierLabel(listSupplier: MutableState<List<SupplierModel>>, b: v_BarangModel): String =
    listSupplier.value.find { it.kode == b.supplier }?.nama ?: (b.supplier ?: "")

/** "TK 10 · GD 5": stok per lokasi barang [kode]. */
internal fun stockLabel(stockMap: MutableState<Map<String, List<StockPerLokasi>>>, kode: String): String =
    (stockMap.value[kode] ?: emptyList()).joinToString(" · ") { "${it.lokasi} ${TextHelper.formatQty(it.stok)}" }

/**
 * Each pair is a variant name and its stock, joined with ", ", for example "M" with the formatted
 * 3 followed by "L" with the formatted 5. An unknown kode gives an empty text.
 */
internal fun varianStockLabel(varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>, kode: String): String =
    (varianStockMap.value[kode] ?: emptyList()).joinToString(", ") { "${it.first} ${TextHelper.formatQty(it.second)}" }

/**
 * Each triple is shown as first@second followed by the formatted quantity, so ("B01", "X", 3.0)
 * becomes "B01@X" and the formatted 3.
 */
internal fun batchStockLabel(batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>, kode: String): String =
    (batchStockMap.value[kode] ?: emptyList()).joinToString(", ") { "${it.first}@${it.second} ${TextHelper.formatQty(it.third)}" }

/**
 * Only the Int count is shown, as in "4 unit"; the Double in the pair is not read here, and an
 * unknown kode gives an empty text.
 */
internal fun unitStockLabel(unitStockMap: MutableState<Map<String, Pair<Int, Double>>>, kode: String): String =
    unitStockMap.value[kode]?.let { "${it.first} unit" } ?: ""

/** Kode tenant yang sedang terbuka (email pemilik DB); kosong untuk DB bawaan. */
internal fun tenantIdAktif(): String = DatabaseHelper.pemilikDb ?: ""

/** Lokasi kerja sesi; null bila belum dipilih (semua lokasi). */
internal fun lokasiAktifId(): String? = SessionManager.getInstance().getLokasi().ifBlank { null }

/** Barang aktif dulu, yang terhapus terakhir; urutan di dalam tiap kelompok tetap. */
internal fun filterBarangAktifTerakhirDulu(list: List<v_BarangModel>): List<v_BarangModel> =
    list.sortedBy { it.isDeleted != 0 }

/** Format jumlah: bilangan bulat tanpa desimal, selain itu sampai dua desimal. */
internal object TextHelper {
    /**
     * Delegates entirely to formatThousandSeparator, so the digits and separators are whatever
     * that function produces.
     */
    fun formatQty(qty: Double): String = formatThousandSeparator(qty)
}

/** Hitung ulang stok satu barang dari tabel sumber; mengembalikan total stok sesudahnya. */
internal object BarangStockRecalculator {
    suspend fun syncStokFromLedgerOrAwal(kode: String): String {
        // Recalculates the barang's stock through recalculateStockForBarang on the shared
        // database.
        val hasil = recalculateStockForBarang(kode, DatabaseHelper.database)
        // A master sync is triggered only when the result's action is exactly "RECALCULATED".
        if (hasil.action == "RECALCULATED") BackgroundSyncManager.triggerMasterSync()
        // The caller gets formatted text rather than a number, and a null newStok is shown as a
        // formatted 0.
        return formatThousandSeparator(hasil.newStok ?: 0.0)
    }
}

// ── Alur simpan ──────────────────────────────────────────────────────────────

/** Sesudah simpan: picu sinkron master, muat ulang daftar, lalu kabari baris v_Barang barang itu. */
internal suspend fun afterSave(
    loadBarangList: suspend () -> Unit,
    onResult: (v_BarangModel) -> Unit,
    barangRepo: BarangRepository,
    finalBarang: BarangModel,
) {
    // Sync, reload, then lookup, in that order; the lookup reads the full v_Barang list, so
    // onResult gets the row as stored after the save.
    BackgroundSyncManager.triggerMasterSync()
    loadBarangList()
    // If no row has the saved kode, onResult is not called.
    barangRepo.getVBarangListSemua().firstOrNull { it.kode == finalBarang.kode }?.let(onResult)
}

internal suspend fun showKodeBentrokSnackbar(snackbarHostState: SnackbarHostState, e: KodeSudahDipakaiException) {
    // The exception's own message is preferred; without one a generic message naming e.kode is
    // shown.
    snackbarHostState.showSnackbar(e.message ?: "Kode ${e.kode} sudah dipakai")
}

internal suspend fun showPemegangWarning(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Kode ini dipakai sebagai barcode varian/unit/satuan barang lain — pakai kode lain")
}

internal suspend fun showUpgradeSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Upgrade paket untuk menambah barang lagi")
}

internal suspend fun showBeratSatuanSaved(snackbarHostState: SnackbarHostState) {
    // This message only reports that the form was filled; nothing is written until the user
    // presses SIMPAN.
    snackbarHostState.showSnackbar("Berat & ongkos angkut diisi ke form — SIMPAN untuk menyimpannya")
}

/** Gabungkan form ke barang [idPemegang] yang sudah memegang kodenya. */
internal suspend fun saveWithPemegang(
    idPemegang: String,
    sessionManager: SessionManager,
    barangRepo: BarangRepository,
    snackbarHostState: SnackbarHostState,
    formDiSheet: Boolean,
    loadBarangList: suspend () -> Unit,
    barang: MutableState<BarangModel>,
    isEdit: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    showFormBarang: MutableState<Boolean>,
) = saveBarangAdopsi(idPemegang, sessionManager, barangRepo, snackbarHostState, formDiSheet, loadBarangList, barang, isEdit, toastLevel, showFormBarang)

/**
 * SheetState.hide suspends until the hide animation finishes, so code after the call runs with the
 * sheet already closed.
 */
internal suspend fun hideSheet(sheetState: SheetState) = sheetState.hide()

/** Fokus ke nama barang sesudah satu frame (field sudah tersusun). */
internal suspend fun requestNamaFocus(focusNama: FocusRequester) {
    // Waiting one frame lets the name field be composed and its FocusRequester attached before
    // fokusAman asks for focus.
    withFrameNanos { }
    fokusAman(focusNama)
}

/** Aksi Search di kode barang: kode kosong = minta kode baru, selain itu cek barang dengan kode itu. */
internal fun barangFormSectionKodeSearch(
    scope: CoroutineScope,
    isEdit: MutableState<Boolean>,
    getNum: suspend () -> Unit,
    checkBarang: suspend () -> Unit,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    keyboardActionScope: KeyboardActionScope,
) {
    // In edit mode the kode is fixed, so the Search action does nothing.
    if (isEdit.value) return
    // checkBarangFocus receives the two suspend steps, the name field's focus requester and the
    // barang state, and runs in the given scope so the key handler returns at once.
    scope.launch { checkBarangFocus(getNum, checkBarang, focusNama, barang) }
}

/** Saat isian jenis mendapat fokus, seluruh teksnya terpilih sehingga ketikan berikut menggantinya. */
internal fun barangFormSectionFocus(jenisSearchValue: MutableState<TextFieldValue>, focusState: FocusState) {
    val v = jenisSearchValue.value
    if (focusState.isFocused && v.text.isNotEmpty()) {
        // Selecting the whole text means the next keystroke replaces it; "Kaos" gets selection
        // TextRange(0, 4). An empty field is left as is.
        jenisSearchValue.value = v.copy(selection = TextRange(0, v.text.length))
    }
}

// ── Kontrol kecil form ───────────────────────────────────────────────────────

/** Tombol ikon form barang dengan deskripsi aksesibilitas. */
@Composable
internal fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentDescription: String? = null,
    content: @Composable () -> Unit,
) {
    // The fully qualified name calls the Material IconButton instead of this wrapper of the same
    // name; the semantics description is added only when one is given.
    androidx.compose.material3.IconButton(
        onClick = onClick,
        modifier = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier,
        enabled = enabled,
        content = content,
    )
}

@Composable
internal fun SmallLoadingIndicator() {
    // A small 18dp spinner with a 2dp stroke.
    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
}

/** Garis pemisah tipis di dalam kartu. */
@Composable
internal fun CommonMiniDivider(color: Color = MaterialTheme.colorScheme.outlineVariant) {
    HorizontalDivider(thickness = 1.dp, color = color)
}

/** Saklar dengan teks di sampingnya; klik teks juga membalik saklar. */
@Composable
internal fun CustomSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    text: String,
    modifier: Modifier = Modifier,
) {
    // Clicking anywhere on the row, including the text, calls onCheckedChange with the flipped
    // value; the Switch itself reports its own new value.
    Row(
        modifier = modifier.clickable { onCheckedChange(!checked) },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
    ) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
        Text(text, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Pilihan satu nilai dari [items]: isian hanya-baca yang membuka daftar saat diklik; memilih
 * item mengirimnya ke [onValueChange]. [placeholderText] tampil selama nilai kosong.
 */
@Composable
internal fun CustomSuggestDropdown(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    items: List<String>,
    isExpanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    placeholderText: String? = null,
) {
    Box(modifier = modifier) {
        // The input ignores typing (an empty onValueChange together with readOnly), so the value
        // changes only through a menu pick.
        CustomInput(
            value = value,
            onValueChange = {},
            label = label,
            modifier = Modifier.fillMaxWidth(),
            placeholder = placeholderText,
            readOnly = true,
            trailingIcon = {
                IconButton(onClick = { onExpandedChange(!isExpanded) }, contentDescription = "Pilih $label") {
                    Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                }
            },
        )
        // Dismissing the menu and picking an item both close it through onExpandedChange(false).
        // An item click first sends the value, then closes.
        DropdownMenu(expanded = isExpanded, onDismissRequest = { onExpandedChange(false) }) {
            items.forEach { item ->
                DropdownMenuItem(text = { Text(item) }, onClick = { onValueChange(item); onExpandedChange(false) })
            }
        }
    }
}

/** Keterangan singkat yang muncul di bawah elemen selama penunjuk mouse berada di atasnya. */
@OptIn(ExperimentalComposeUiApi::class)
internal fun Modifier.tooltip(text: String): Modifier = composed {
    // composed gives each element that uses the modifier its own hover flag and text measurer.
    var tampil by remember { mutableStateOf(false) }
    val pengukur = rememberTextMeasurer()
    val gaya = TextStyle(fontSize = 11.sp, color = MaterialTheme.colorScheme.inverseOnSurface)
    val latar = MaterialTheme.colorScheme.inverseSurface
    this
        .semantics { contentDescription = text }
        .onPointerEvent(PointerEventType.Enter) { tampil = true }
        .onPointerEvent(PointerEventType.Exit) { tampil = false }
        .drawWithContent {
            // The tooltip is drawn after the content, just below the element's bottom edge plus
            // 2dp. Its box is the text width plus twice the padding and the text height plus one
            // padding. At density 1, text measuring 40 by 14 gives a 52 by 20 box with the text
            // inset 6 from the left and 3 from the top.
            drawContent()
            if (tampil) {
                val tata = pengukur.measure(text, gaya)
                val pad = 6.dp.toPx()
                val kiri = Offset(0f, size.height + 2.dp.toPx())
                drawRoundRect(latar, kiri, Size(tata.size.width + pad * 2, tata.size.height + pad), CornerRadius(4.dp.toPx()))
                drawText(tata, topLeft = Offset(kiri.x + pad, kiri.y + pad / 2))
            }
        }
}

// ── Daftar barang ────────────────────────────────────────────────────────────

/** Baris daftar barang (layout non-desktop) dengan kartu [BarangListItemContent], lalu pesan kosong. */
internal fun androidx.compose.foundation.lazy.LazyListScope.barangLazyContent(
    halamanBarang: List<v_BarangModel>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String,
    listSupplier: MutableState<List<SupplierModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    multiPriceMap: MutableState<Map<String, List<BarangMultiPriceModel>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    filteredBarang: MutableState<List<v_BarangModel>>,
) {
    // Both maps are wrapped in new, non-remembered states on each call. The batch map is copied
    // under a type that allows a nullable middle value.
    val batch = mutableStateOf<Map<String, List<Triple<String, String?, Double>>>>(batchStockMap.value)
    // Multi-price models are reduced to satuan and price pairs, with a null harga becoming 0.0.
    val multi = mutableStateOf(multiPriceMap.value.mapValues { e -> e.value.map { it.satuan to (it.harga ?: 0.0) } })
    val isi = BarangListItemContent(
        halamanBarang, onSelectBarang, currentTipeUsaha, listSupplier, stockMap, varianStockMap, batch,
        unitStockMap, hargaCustomerMap, multi, farmasiMap,
    )
    val items: List<Any?> = halamanBarang
    // Rows are keyed by barang kode through BarangListKeyFunction; when it returns null, the index
    // is used as the key instead.
    items(
        count = halamanBarang.size,
        key = BarangListKeyFunction({ (it as v_BarangModel).kode }, items).let { k -> { i: Int -> k(i) ?: i } },
        contentType = BarangListContentTypeFunction(BarangListNullContentType, items),
    ) { index -> isi(this, index) }
    // The empty message checks filteredBarang rather than the current page, so it appears only
    // when the whole filtered list is empty.
    if (filteredBarang.value.isEmpty()) {
        item { Text("Belum ada data", style = MaterialTheme.typography.labelSmall) }
    }
}

/** Grid daftar barang untuk layout desktop; klik baris membuka barang di form. */
@Composable
internal fun BarangDesktopGrid(
    items: List<v_BarangModel>,
    jenisLabel: (v_BarangModel) -> String,
    supplierLabel: (v_BarangModel) -> String,
    stockLabel: (String) -> String,
    varianStockLabel: (String) -> String,
    batchStockLabel: (String) -> String,
    unitStockLabel: (String) -> String,
    onEdit: (v_BarangModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The grid state is remembered once with its seven columns, the row key (kode) and the value
    // function. Later label lambdas passed to this composable do not replace the ones captured
    // here.
    val state = remember {
        snr.keikopos.global.desktop.DataGridState<v_BarangModel>(
            listOf(
                snr.keikopos.global.desktop.DataGridColumn("kode", "Kode", 1.3f),
                snr.keikopos.global.desktop.DataGridColumn("nama", "Nama", 2f),
                snr.keikopos.global.desktop.DataGridColumn("jenis", "Jenis", 1f),
                snr.keikopos.global.desktop.DataGridColumn("harga", "Harga", 1.3f, snr.keikopos.global.desktop.DataGridAlign.AKHIR, snr.keikopos.global.desktop.DataGridTipe.ANGKA),
                snr.keikopos.global.desktop.DataGridColumn("stok", "Stok / Lokasi", 1.4f),
                snr.keikopos.global.desktop.DataGridColumn("rinci", "Varian / Batch / Unit", 1.4f, bisaUrut = false),
                snr.keikopos.global.desktop.DataGridColumn("supplier", "Supplier", 1f),
            ),
            { it.kode },
            { b, key -> nilaiBarangGrid(b, key, jenisLabel, supplierLabel, stockLabel, varianStockLabel, batchStockLabel, unitStockLabel) },
        )
    }
    // Clicking a row hands that v_Barang to onEdit. Each cell's text comes from state.nilaiUntuk
    // for the column key.
    snr.keikopos.global.desktop.DesktopDataGrid(
        state = state,
        rows = items,
        modifier = modifier,
        kosongJudul = "Belum ada barang",
        kosongDeskripsi = "Isi form lalu SIMPAN untuk menambah barang.",
        onRowClick = onEdit,
        renderSel = { b, kolom ->
            val nilai = state.nilaiUntuk(b, kolom.key)
            Text(
                nilai.teks,
                fontSize = snr.keikopos.global.DesktopMetrics.fsGrid,
                maxLines = 1,
                overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                color = if (b.isDeleted != 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                modifier = if (kolom.key == "kode") Modifier.background(
                    MaterialTheme.colorScheme.secondary.copy(alpha = 0.12f), RoundedCornerShape(4.dp)
                ).padding(horizontal = 4.dp) else Modifier,
            )
        },
    )
}

/**
 * Maps a column key to the cell value. A deleted barang gets " (terhapus)" after its name, and
 * harga also carries the raw number next to its formatted text. An empty stock label becomes "0".
 * The rinci column joins the non-blank variant, batch and unit labels with " | ". Any other key
 * gives an empty cell.
 */
private fun nilaiBarangGrid(
    b: v_BarangModel,
    key: String,
    jenisLabel: (v_BarangModel) -> String,
    supplierLabel: (v_BarangModel) -> String,
    stockLabel: (String) -> String,
    varianStockLabel: (String) -> String,
    batchStockLabel: (String) -> String,
    unitStockLabel: (String) -> String,
): snr.keikopos.global.desktop.DataGridNilai = when (key) {
    "kode" -> snr.keikopos.global.desktop.DataGridNilai(b.kode)
    "nama" -> snr.keikopos.global.desktop.DataGridNilai((b.nama ?: "") + if (b.isDeleted != 0) " (terhapus)" else "")
    "jenis" -> snr.keikopos.global.desktop.DataGridNilai(jenisLabel(b))
    "harga" -> snr.keikopos.global.desktop.DataGridNilai(formatThousandSeparator(b.harga ?: 0.0), b.harga ?: 0.0)
    "stok" -> snr.keikopos.global.desktop.DataGridNilai(stockLabel(b.kode).ifBlank { "0" })
    "rinci" -> snr.keikopos.global.desktop.DataGridNilai(
        listOf(varianStockLabel(b.kode), batchStockLabel(b.kode), unitStockLabel(b.kode)).filter { it.isNotBlank() }.joinToString(" | ")
    )
    "supplier" -> snr.keikopos.global.desktop.DataGridNilai(supplierLabel(b))
    else -> snr.keikopos.global.desktop.DataGridNilai("")
}
