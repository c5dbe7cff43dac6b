/*
 * Helpers for the SPK list cards and their detail panels. They include getters and setters over
 * caller-owned MutableState, lambdas that open the harga serah editor or toggle a card's bahan
 * list, suspend jobs that write material and overhead rows, and a composable badge for TITIP SPKs.
 * Data is read from SumberDataProduksi (bahanSpk, hasilSpk, overheadSpk) into per-noSpk maps that
 * muatRingkasSpk fills and BadgeStatusTitip reads. After a write, the shown lists are refreshed
 * either by rereading bahanSpk or by appending the new row. Results are reported by setting
 * toastLevel and then calling showSnackbar, which suspends until the snackbar is dismissed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.ProductionUnitSync
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.util.DateTimeUtils

// State daftar dan rincian SPK: pengisi/pembaca state panel bahan, overhead dan harga serah.

internal suspend fun overheadSpk(sumberProduksi: SumberDataProduksi, noSpk: String) = sumberProduksi.overheadSpk(noSpk)

/**
 * Assigning a new list is what notifies Compose; changing a list already held in the state would
 * not trigger recomposition.
 */
internal fun setOverheadItems(state: MutableState<List<OverheadItem>>, items: List<OverheadItem>) { state.value = items }
internal fun setEditOverheadItem(state: MutableState<ProductionOrderEntity?>, item: ProductionOrderEntity?) { state.value = item }
internal fun getShowAddOverhead(state: MutableState<Boolean>): Boolean = state.value
internal fun setShowAddOverhead(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun setShowAddBahan(state: MutableState<Boolean>, show: Boolean) { state.value = show }
internal fun getOverheadExpanded(state: MutableState<Boolean>): Boolean = state.value
internal fun setOverheadExpanded(state: MutableState<Boolean>, expanded: Boolean) { state.value = expanded }
internal fun getOverheadDisplayItems(state: MutableState<List<OverheadItem>>): List<OverheadItem> = state.value
internal fun setOverheadDisplayItems(state: MutableState<List<OverheadItem>>, items: List<OverheadItem>) { state.value = items }
internal fun getLastAddedOverhead(state: MutableState<String>): String = state.value
internal fun setLastAddedOverhead(state: MutableState<String>, id: String) { state.value = id }
/**
 * Returns the editor's raw text; turning it into a number is left to the caller that saves it.
 */
internal fun readEditingSerahValue(state: MutableState<String>): String = state.value
/**
 * The editor is tied to a row by its id; null leaves no row matched.
 */
internal fun writeEditingSerahId(state: MutableState<String?>, id: String?) { state.value = id }

/** Ubah harga serah baris [m]: editor terbuka di baris itu dengan harganya sekarang. */
internal fun editHargaSerahAction(m: ProductionMaterialUseEntity, editingSerahId: MutableState<String?>, editingSerahValue: MutableState<String>): () -> Unit = {
    editingSerahValue.value = if (m.hargaSerah > 0) m.hargaSerah.toString() else ""
    editingSerahId.value = m.id
}

/**
 * Stores each edit exactly as typed, with no filtering of the text.
 */
internal fun serahValueChangeAction(editingSerahValue: MutableState<String>): (String) -> Unit = { editingSerahValue.value = it }

/**
 * Simpan harga serah [value] baris [mat]; SPK yang sudah bernota menghitung ulang nilai notanya
 * (qty dikirim × harga serah). Daftar bahan kartu dan layar dimuat ulang.
 */
internal fun SpkSerahSaveJob(
    repositorySwitcher: RepositorySwitcher,
    mat: ProductionMaterialUseEntity,
    value: Double,
    item: ProductionOrderEntity,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    sumberProduksi: SumberDataProduksi,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    toastLevel: MutableState<ToastLevel>,
): suspend CoroutineScope.() -> Unit = {
    try {
        // The row is copied with the new price, a fresh lastUpdate and synced reset to 0.
        DatabaseHelper.database.productionMaterialUseDao().upsert(mat.copy(hargaSerah = value, lastUpdate = System.currentTimeMillis(), synced = 0))
        // Bahan is reread after the upsert so the sum below already includes the new price.
        val bahan = sumberProduksi.bahanSpk(item.noSpk)
        // Rereads the SPK so the noNota check sees the stored record, falling back to the passed
        // item when none is found.
        val terbaru = spkRepo.getByNoSpk(item.noSpk) ?: item
        // Only an SPK with a noNota gets nilaiNota recomputed: rows 10 × 5,000 and 4 × 2,500 give
        // 60,000, and rows with qtyDikirim 0 add nothing.
        if (terbaru.noNota != null) spkRepo.save(terbaru.copy(nilaiNota = bahan.sumOf { it.qtyDikirim * it.hargaSerah }))
        // The shared list is replaced only when it currently holds this SPK's rows, so a panel
        // showing another SPK, or an empty one, is left alone.
        if (materialItems.value.any { it.noSpk == item.noSpk }) materialItems.value = bahan
        // loadData runs before the snackbar because showSnackbar suspends until it is dismissed.
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("Harga serah ${mat.kodeBahan} disimpan")
    } catch (e: Exception) {
        // Any exception stops the remaining steps; writes already done, such as the upsert, stay
        // in the database.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}

/** Buka/tutup daftar bahan kartu SPK; bahan dimuat setiap kali dibuka. */
internal fun bahanToggle(
    bahanExpanded: MutableState<Boolean>,
    bahanItems: MutableState<List<ProductionMaterialUseEntity>>,
    scope: CoroutineScope,
    sumberProduksi: SumberDataProduksi,
    item: ProductionOrderEntity,
): () -> Unit = {
    bahanExpanded.value = !bahanExpanded.value
    if (bahanExpanded.value) scope.launch { bahanItems.value = sumberProduksi.bahanSpk(item.noSpk) }
}

/**
 * Status titip kartu SPK: rekanan, produk, nilai serah terkirim dan yang sudah terpakai hasil
 * terima; ketuk nilai membuka riwayat kirim atau terima.
 */
@Composable
internal fun BadgeStatusTitip(
    rekananMap: MutableState<Map<String, String>>,
    petaNamaProduk: MutableState<Map<String, String>>,
    riwayatItem: MutableState<ProductionOrderEntity?>,
    riwayatMode: MutableState<String>,
    showRiwayatDialog: MutableState<Boolean>,
    nilaiSerahKirimPerSpk: MutableState<Map<String, Double>>,
    serahTerpakaiPerSpk: MutableState<Map<String, Double>>,
    item: ProductionOrderEntity,
) {
    // Non-TITIP SPKs draw nothing; the check compares against the exact string TITIP.
    if (item.tipeProduksi != "TITIP") return
    // Sets the SPK and the mode before raising the flag, so the dialog opens with both already in
    // place.
    val buka = { mode: String -> riwayatItem.value = item; riwayatMode.value = mode; showRiwayatDialog.value = true }
    // SPKs missing from the maps, e.g. before muatRingkasSpk has filled them, show 0.
    val kirim = nilaiSerahKirimPerSpk.value[item.noSpk] ?: 0.0
    val terpakai = serahTerpakaiPerSpk.value[item.noSpk] ?: 0.0
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Falls back to the raw product code when no name is mapped.
        ErpStatusPill(petaNamaProduk.value[item.kodeProduk] ?: item.kodeProduk, color = MaterialTheme.colorScheme.outline)
        // The rekanan pill is drawn only when rekananId is set, using the id itself when no name
        // is mapped.
        item.rekananId?.let { ErpStatusPill(rekananMap.value[it] ?: it, color = MaterialTheme.colorScheme.tertiary) }
        ErpStatusPill("Serah ${formatCurrency(kirim)}", Modifier.clickable { buka("KIRIM") }, color = MaterialTheme.colorScheme.secondary,
            tooltip = "Nilai bahan yang diserahkan ke rekanan (Nota Titip); ketuk untuk rinciannya.")
        // Sisa is clamped at zero: kirim 100,000 with terpakai 120,000 shows sisa 0, not −20,000.
        ErpStatusPill("Terpakai ${formatCurrency(terpakai)} · sisa ${formatCurrency((kirim - terpakai).coerceAtLeast(0.0))}",
            Modifier.clickable { buka("TERIMA") }, color = MaterialTheme.colorScheme.primary,
            tooltip = "Nilai serah yang sudah menjadi HPP hasil terima; ketuk untuk riwayat terima.")
    }
}

/**
 * Tambah bahan isian panel ke SPK [editMaterialItem]: baris bahan di lokasi SPK dengan harga serah
 * (kosong: HPP stok), batch, varian dan roll terpilih. SPK biasa yang sedang dikerjakan mengeluarkan
 * bahannya saat itu juga (qty dikirim = qty, roll jadi WIP); SPK titip saat dikirim ke rekanan.
 */
internal suspend fun addMaterialFromForm(
    qty: Double,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    addMatHargaSerah: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatVarianId: MutableState<String>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    sumberProduksi: SumberDataProduksi,
    kodeProduksi: MutableState<String>,
    spkRepo: ProductionOrderRepository,
    addMatQty: MutableState<String>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
) {
    // Returns silently when no SPK is being edited or its noSpk is not found; the SPK is reread so
    // status and lokasi are current.
    val spk = editMaterialItem.value?.let { spkRepo.getByNoSpk(it.noSpk) } ?: return
    // The typed code is trimmed before lookup, so surrounding spaces do not cause a miss.
    val barang = BarangRepository(DatabaseHelper.database).getBarangByKode(addMatKode.value.trim())
    if (barang == null) {
        toastLevel.value = ToastLevel.Warning
        snackbarHostState.showSnackbar("Bahan ${addMatKode.value.trim()} tidak ditemukan")
        return
    }
    val db = DatabaseHelper.database
    // The SPK's lokasi wins; the session lokasi is used only when the SPK has none.
    val lokasi = spk.lokasi ?: SessionManager.getInstance().lokasi
    val unit = addMatSelectedUnit.value
    // Stock leaves now only for a non-TITIP SPK with status IN_PROGRESS; otherwise qtyDikirim
    // starts at 0.
    val keluar = spk.tipeProduksi != "TITIP" && spk.status == "IN_PROGRESS"
    // HPP is taken from the stock row at this lokasi, else the first stock row for the code, else
    // 0.0.
    val hpp = db.stockDao().selectByKode(barang.kode).let { l -> l.firstOrNull { it.lokasi == lokasi } ?: l.firstOrNull() }?.hpp ?: 0.0
    // idx is the current row count, so the new row sorts last. hargaSerah reads a comma as the
    // decimal point, e.g. "1500,5" gives 1500.5, and uses hpp when the text is blank or
    // unparsable. satuan comes from the form, else the barang, else null.
    val row = ProductionMaterialUseEntity(
        id = UUID.randomUUID().toString(), noSpk = spk.noSpk, kodeBahan = barang.kode, qty = qty,
        satuan = addMatSatuanBarang.value.ifBlank { barang.satuan.orEmpty() }.ifBlank { null }, lokasi = lokasi,
        tanggal = DateTimeUtils.currentDateTimeString.take(10), userId = SessionManager.getInstance().userId,
        idx = sumberProduksi.bahanSpk(spk.noSpk).size, varianId = addMatVarianId.value.ifBlank { null }, kodeProduk = spk.kodeProduk,
        qtyDikirim = if (keluar) qty else 0.0, hargaSerah = addMatHargaSerah.value.replace(",", ".").toDoubleOrNull() ?: hpp,
        lastUpdate = System.currentTimeMillis(), unitId = unit?.id, noBatch = addMatNoBatch.value.ifBlank { null },
    )
    if (keluar) {
        // With a chosen unit, the unit goes through sendUnit and no qty is deducted; without one,
        // qty is deducted from stock at lokasi.
        if (unit != null) ProductionUnitSync.sendUnit(unit.id, null)
        else ProductionUnitSync.deductStockForMaterial(barang.kode, qty, lokasi)
    }
    // Stock is moved before the row is written, and nothing here catches errors, so a failure in
    // the stock step leaves no row saved.
    db.productionMaterialUseDao().upsert(row)
    // The form's kodeProduksi is stored only when the SPK has none yet, so an existing code is
    // never overwritten.
    if (kodeProduksi.value.isNotBlank() && spk.kodeProduksi.isNullOrBlank()) spkRepo.save(spk.copy(kodeProduksi = kodeProduksi.value.trim()))
    // The new row is appended in memory rather than reloaded.
    materialItems.value = materialItems.value + row
    // Form fields are cleared only after the row is saved, ready for the next entry.
    addMatKode.value = ""; addMatQty.value = ""; addMatNoBatch.value = ""; addMatHargaSerah.value = ""
    addMatVarianId.value = ""; addMatVarianLabel.value = ""; addMatNamaBarang.value = ""; addMatSatuanBarang.value = ""
    addMatSelectedUnit.value = null
    // runCatching swallows a focus request that throws, e.g. when the field is not attached.
    runCatching { focusQty.requestFocus() }
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Bahan ${barang.kode} ${formatThousandSeparator(qty)} ditambahkan ke ${spk.noSpk}")
}

/**
 * Angka kartu daftar SPK [daftar]: ringkasan bahan/kirim per SPK, nilai serah terkirim (qty dikirim ×
 * harga serah) dan yang terpakai hasil terima, nama rekanan dan nama produk.
 */
internal suspend fun muatRingkasSpk(
    daftar: List<ProductionOrderEntity>,
    sumberProduksi: SumberDataProduksi,
    sumberStok: SumberDataStok,
    ringkasBahan: MutableState<Map<String, RingkasBahanSpk>>,
    rekananMap: MutableState<Map<String, String>>,
    petaNamaProduk: MutableState<Map<String, String>>,
    nilaiSerahKirimPerSpk: MutableState<Map<String, Double>>,
    serahTerpakaiPerSpk: MutableState<Map<String, Double>>,
) {
    // Runs one bahanSpk query per SPK; if a noSpk appears twice in daftar, associate keeps the
    // later list.
    val bahan = daftar.associate { it.noSpk to sumberProduksi.bahanSpk(it.noSpk) }
    // The four numbers are total qty, rows with a unit, total qtyDikirim, and unit rows already
    // sent. For example, rows (5, unit, sent 5) and (3, no unit, sent 0) give 8, 1, 5, 1.
    ringkasBahan.value = bahan.mapValues { (_, l) ->
        RingkasBahanSpk(l.sumOf { it.qty }, l.count { it.unitId != null }, l.sumOf { it.qtyDikirim }, l.count { it.unitId != null && it.qtyDikirim > 0.0 })
    }
    // Computed for every SPK in daftar, although only TITIP cards display it.
    nilaiSerahKirimPerSpk.value = bahan.mapValues { (_, l) -> l.sumOf { it.qtyDikirim * it.hargaSerah } }
    // Terpakai is filled only for TITIP SPKs, as the sum of nilaiSerah over their hasil rows.
    serahTerpakaiPerSpk.value = daftar.filter { it.tipeProduksi == "TITIP" }.associate { it.noSpk to sumberProduksi.hasilSpk(it.noSpk).sumOf { h -> h.nilaiSerah } }
    // The whole rekanan map is loaded; product names are fetched only for the listed kodeProduk
    // values.
    rekananMap.value = sumberProduksi.namaRekananPerId()
    petaNamaProduk.value = sumberStok.namaBarangPerKode(daftar.map { it.kodeProduk })
}

/** Baris riwayat SPK titip: bahan terkirim ([mode] KIRIM) atau tahap terima. */
internal suspend fun riwayatTitip(sumberProduksi: SumberDataProduksi, spk: ProductionOrderEntity, mode: String): List<String> =
    if (mode == "KIRIM") {
        // Only rows already sent appear; any mode other than KIRIM lists hasil rows instead.
        sumberProduksi.bahanSpk(spk.noSpk).filter { it.qtyDikirim > 0.0 }
            .map { "${it.kodeBahan} × ${formatThousandSeparator(it.qtyDikirim)} @ ${formatCurrency(it.hargaSerah)}" }
    } else {
        // The date is cut to its first 10 characters, and a null tanggal gives an empty date.
        sumberProduksi.hasilSpk(spk.noSpk).map {
            "${it.tanggal.orEmpty().take(10)} • jadi ${formatThousandSeparator(it.qty)}, gagal ${formatThousandSeparator(it.qtyGagal)} • serah ${formatCurrency(it.nilaiSerah)}"
        }
    }

/** Simpan baris overhead panel untuk SPK [spk]: yang bernama; biaya teks berpemisah ribuan. */
internal suspend fun simpanOverheadSpk(spk: ProductionOrderEntity, items: List<OverheadItem>) {
    val dao = DatabaseHelper.database.productionOverheadCostDao()
    // Rows with a blank nama are skipped; upsert by the item id means saving again replaces the
    // row.
    items.filter { it.nama.isNotBlank() }.forEach {
        // Biaya is parsed with dots removed and the comma turned into a decimal point, e.g.
        // "1.250.000,50" gives 1250000.5; unparsable text is stored as 0.0. tanggal and userId are
        // set from now and the current session on every save.
        dao.upsert(
            ProductionOverheadCostEntity(
                it.id, spk.noSpk, it.nama.trim(), it.biaya.replace(".", "").replace(",", ".").toDoubleOrNull() ?: 0.0,
                it.kodeAkunBayar, it.metodeBayar, tanggal = DateTimeUtils.currentDateTimeString.take(10), userId = SessionManager.getInstance().userId,
            )
        )
    }
}
