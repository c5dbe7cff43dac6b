/*
 * Holds the purchase form's actions as top-level functions that take the view model. Each works
 * inside with(viewModel), replaces its state with a changed copy and queries barangRepository on
 * viewModel.scope. Item entry runs from checkBarang or openEditItem, through the qty, HPP,
 * discount and satuan inputs, to addItem. addItem builds the line columns, appends or replaces the
 * cart row and may open the sell-price prompt, whose "Ya" answer simpanPriceUpdate queues in
 * pendingBarangUpdates. addItem, removeItem, onDiscAkhirChange and onTipePpnChange end with
 * sesuaikanBayar, so a cash or non-cash payment follows the amount still owed. Barcoded units sit
 * in cartUnits keyed by cart index, so removing a row shifts those keys.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.SupplierModel

// Aksi form pembelian yang dipanggil layar (PembelianWorkspaceAdapter) sebagai fungsi(viewModel, nilai).

fun onNoTrxChange(viewModel: PembelianViewModel, value: String) = with(viewModel) {
    state = state.copy(beliHead = state.beliHead.copy(noTrx = value))
}

fun onTanggalChange(viewModel: PembelianViewModel, value: String) = with(viewModel) {
    state = state.copy(inputTanggal = value)
}

fun openFindSupplier(viewModel: PembelianViewModel) = with(viewModel) {
    state = state.copy(showFindSupplierModal = true)
}

/** Pilih supplier nota; null = UMUM ("000", tidak boleh hutang). */
fun pilihSupplier(viewModel: PembelianViewModel, supplier: SupplierModel?) = with(viewModel) {
    state = state.copy(
        beliHead = state.beliHead.copy(supplier = supplier?.kode ?: "000", namaSupplier = supplier?.nama ?: "UMUM"),
        showFindSupplierModal = false,
    )
}

fun onJatuhTempoDaysChange(viewModel: PembelianViewModel, days: Int) = with(viewModel) {
    // Negative days become 0, and a blank tanggal counts from today.
    val hari = days.coerceAtLeast(0)
    val dasar = state.inputTanggal.ifBlank { java.time.LocalDate.now().toString() }
    // take(10) keeps the yyyy-MM-dd part of a date-time string; text that does not parse as a date
    // leaves the due date empty.
    state = state.copy(
        inputJatuhTempoDays = hari,
        inputJatuhTempo = runCatching { java.time.LocalDate.parse(dasar.take(10)).plusDays(hari.toLong()).toString() }.getOrDefault(""),
    )
}

fun onNoDoChange(viewModel: PembelianViewModel, value: String) = with(viewModel) { state = state.copy(inputNoDo = value) }

fun onKodeProduksiChange(viewModel: PembelianViewModel, value: String) = with(viewModel) {
    // The raw text stays in the input, while the head stores null for blank text.
    state = state.copy(inputKodeProduksi = value, beliHead = state.beliHead.copy(kodeProduksi = value.ifBlank { null }))
}

fun onBiayaPerolehanChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) {
    val biaya = value.coerceAtLeast(0.0)
    // The whole fee counts as expedition debt only for the HUTANG_EXPEDISI type, in any letter
    // case. For example, 50,000 gives a hutang of 50,000 under that type and 0 under any other.
    val hutang = state.inputTipeBiayaPerolehan.equals("HUTANG_EXPEDISI", ignoreCase = true)
    state = state.copy(inputBiayaPerolehan = biaya, inputBiayaPerolehanHutang = if (hutang) biaya else 0.0)
}

fun onTipeBiayaPerolehanChange(viewModel: PembelianViewModel, value: String) = with(viewModel) {
    // Switching type works out the debt part again from the stored fee, so the two fields agree
    // whichever is edited first.
    state = state.copy(
        inputTipeBiayaPerolehan = value,
        inputBiayaPerolehanHutang = if (value.equals("HUTANG_EXPEDISI", ignoreCase = true)) state.inputBiayaPerolehan else 0.0,
    )
}

fun onExpedisiSelected(viewModel: PembelianViewModel, id: String) = with(viewModel) {
    // A blank id clears the selection.
    state = state.copy(selectedExpedisiId = id.ifBlank { null }, showFindExpedisiModal = false)
}

fun openFindExpedisi(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showFindExpedisiModal = true) }

fun showInputExpedisiBaru(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showInputExpedisiBaru = true) }

fun onTipePpnChange(viewModel: PembelianViewModel, value: String) = with(viewModel) {
    state = state.copy(inputTipePpn = value)
    // Runs after the state copy, so it reads the new PPN type.
    sesuaikanBayar(viewModel)
}

/** Cari barang kode [PembelianState.inputKodeBrg]; HPP terisi HPP barang, satuan kembali ke satuan dasar. */
fun checkBarang(viewModel: PembelianViewModel) = with(viewModel) {
    val kode = state.inputKodeBrg.trim()
    // An empty or all-space code does nothing.
    if (kode.isEmpty()) return@with
    scope.launch {
        // A failed lookup is handled the same as an unknown code.
        val barang = runCatching { barangRepository.getBarangByKode(kode) }.getOrNull()
        if (barang == null) {
            state = state.copy(toastMessage = "Barang $kode tidak ditemukan", toastLevel = ToastLevel.Warning, selectedBarang = null)
            return@launch
        }
        // A failed multi-price query still selects the item, with no extra units.
        val multi = runCatching { barangRepository.getMultiPriceByBarang(barang.kode) }.getOrDefault(emptyList())
        // The satuan resets to the base unit with konversi 1. initialHPP keeps the item's own HPP,
        // which addItem compares against to decide on the price prompt.
        state = state.copy(
            selectedBarang = barang,
            inputKodeBrg = barang.kode,
            listMultiPrice = multi,
            satuan2 = null,
            konversi = 1.0,
            inputHPP = barang.hpp ?: 0.0,
            initialHPP = barang.hpp ?: 0.0,
            focusRequesterTarget = PembelianState.FocusTarget.Qty,
        )
    }
}

fun onQtyChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) { state = state.copy(inputQty = value) }

fun onHPPChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) { state = state.copy(inputHPP = value) }

fun onDisc1Change(viewModel: PembelianViewModel, value: Double) = with(viewModel) { state = state.copy(inputDisc1Persen = value) }

fun onDisc2Change(viewModel: PembelianViewModel, value: Double) = with(viewModel) { state = state.copy(inputDisc2Persen = value) }

/** Satuan dasar barang atau satuan multi-harga (konversi = isi satuan itu). */
fun onSatuanChange(viewModel: PembelianViewModel, satuan: String) = with(viewModel) {
    val dasar = state.selectedBarang?.satuan
    val multi = state.listMultiPrice.firstOrNull { it.satuan == satuan }
    // The base unit, or a unit without a multi-price entry, means no satuan2 and konversi 1. A
    // "BOX" entry with qty 12 gives satuan2 BOX and konversi 12, and a non-positive qty falls back
    // to 1.
    state = if (satuan == dasar || multi == null) state.copy(satuan2 = null, konversi = 1.0)
    else state.copy(satuan2 = satuan, konversi = multi.qty.takeIf { it > 0.0 } ?: 1.0)
}

/**
 * Masukkan barang terpilih ke keranjang (atau ganti baris yang sedang diubah). Ditolak tanpa
 * barang, dengan qty tidak lebih dari 0 atau HPP minus.
 */
fun addItem(viewModel: PembelianViewModel) = with(viewModel) {
    val barang = state.selectedBarang
    if (barang == null) {
        state = state.copy(toastMessage = "Pilih barang terlebih dahulu", toastLevel = ToastLevel.Warning)
        return@with
    }
    if (state.inputQty <= 0.0) {
        state = state.copy(toastMessage = "Qty harus lebih dari 0", toastLevel = ToastLevel.Warning)
        return@with
    }
    // Zero HPP is allowed; only a negative value is rejected.
    if (state.inputHPP < 0.0) {
        state = state.copy(toastMessage = "HPP tidak boleh minus", toastLevel = ToastLevel.Warning)
        return@with
    }
    // The line's qty, hpp, discount, subtotal and netto come from kolomBeliDariPersen, using HPP,
    // qty, konversi and both discount percentages.
    val kolom = kolomBeliDariPersen(state.inputHPP, state.inputQty, state.konversi, state.inputDisc1Persen, state.inputDisc2Persen)
    val lokasi = state.selectedLokasi.ifBlank { null }
    val noTrx = state.beliHead.noTrx
    val keranjang = state.cartItems.toMutableList()
    val index = state.editItemIndex
    // An in-range editItemIndex replaces that row and keeps its varianId; any other value, such as
    // -1, appends a new row numbered by idxKeranjangBerikut.
    if (index in keranjang.indices) {
        keranjang[index] = barisSetelahUbahItem(keranjang[index], barang, kolom, "", keranjang[index].varianId, state.satuan2, state.konversi, lokasi, noTrx)
    } else {
        keranjang += BeliDetailModel(
            noTrx = noTrx,
            idx = idxKeranjangBerikut(keranjang),
            kodeBarang = barang.kode,
            namaBarang = barang.nama,
            satuan = barang.satuan,
            satuan2 = state.satuan2,
            konversi = state.konversi,
            qty = kolom.qty,
            hpp = kolom.hpp,
            discount = kolom.discount,
            subTotal = kolom.subTotal,
            subDiscount = kolom.subDiscount,
            netto = kolom.netto,
            bkp = barang.bkp,
            lokasi = lokasi,
        )
    }
    // These read the cart as it was before this add: barisBaru marks an append, and hppBaris is
    // the edited row's previous HPP.
    val barisBaru = index !in state.cartItems.indices
    val hppBaris = state.cartItems.getOrNull(index)?.hpp ?: 0.0
    val hppLama = state.initialHPP
    state = state.copy(cartItems = keranjang)
    cancelCartItemEdit()
    // Set after cancelCartItemEdit, so the final focus target is Barcode.
    state = state.copy(focusRequesterTarget = PembelianState.FocusTarget.Barcode)
    // Harga beli baru (baris baru atau HPP baris diubah, beda dari HPP barang): tanya "Update Harga Jual?" dengan saran harganya;
    // jawaban sebelumnya untuk barang itu tidak berlaku lagi.
    if ((barisBaru || KonfirmasiUbahHarga.hppBerubah(hppBaris, kolom.hpp)) && KonfirmasiUbahHarga.hppBerubah(hppLama, kolom.hpp)) state = state.copy(
        pendingBarangUpdates = state.pendingBarangUpdates.filter { it.kode != barang.kode },
        showPriceUpdateModal = true, saranHargaKode = barang.kode, saranHargaNama = barang.nama, saranHargaHpp = kolom.hpp,
        newHargaJual = SaranHargaJual.hargaJual(barang.harga ?: 0.0, hppLama, kolom.hpp),
    )
    sesuaikanBayar(viewModel)
}

/** "Ya" di Update Harga Jual: harga jual baru barang itu ikut tersimpan bersama nota. */
fun simpanPriceUpdate(viewModel: PembelianViewModel) = with(viewModel) {
    // With no item pending in the prompt, nothing happens.
    val kode = state.saranHargaKode ?: return@with
    scope.launch {
        val barang = runCatching { barangRepository.getBarangByKode(kode) }.getOrNull()
        // The item is fetched again and its copy with the new harga replaces any earlier queued
        // copy for the same kode. If the fetch fails, nothing is queued, but the prompt still
        // closes.
        if (barang != null) state = state.copy(
            pendingBarangUpdates = state.pendingBarangUpdates.filter { it.kode != kode } + barang.copy(harga = state.newHargaJual),
        )
        batalPriceUpdate(viewModel)
    }
}

/** Tutup Update Harga Jual ("Tidak" / Esc); fokus kembali ke kolom kode. */
fun batalPriceUpdate(viewModel: PembelianViewModel) = with(viewModel) {
    // Clearing saranHargaKode stops a later simpanPriceUpdate from acting on this prompt again.
    state = state.copy(showPriceUpdateModal = false, saranHargaKode = null, focusRequesterTarget = PembelianState.FocusTarget.Barcode)
}

fun openFindBarang(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showFindBarangModal = true) }

/** Isi form dengan baris [index] untuk diubah (HPP dan qty dalam satuan belinya). */
fun openEditItem(viewModel: PembelianViewModel, index: Int) = with(viewModel) {
    val baris = state.cartItems.getOrNull(index) ?: return@with
    scope.launch {
        val barang = baris.kodeBarang?.let { runCatching { barangRepository.getBarangByKode(it) }.getOrNull() }
        val multi = barang?.let { runCatching { barangRepository.getMultiPriceByBarang(it.kode) }.getOrDefault(emptyList()) }.orEmpty()
        // The cart stores qty and HPP per base unit, so they are converted back to the purchase
        // unit. With konversi 12, an hpp of 1,000 and a qty of 24 show as 12,000 and 2.
        val k = baris.konversi?.takeIf { it > 0.0 } ?: 1.0
        val hppBeli = (baris.hpp ?: 0.0) * k
        state = state.copy(
            editItemIndex = index,
            selectedBarang = barang,
            listMultiPrice = multi,
            inputKodeBrg = baris.kodeBarang.orEmpty(),
            inputQty = (baris.qty ?: 0.0) / k,
            inputHPP = hppBeli,
            initialHPP = barang?.hpp ?: 0.0,
            inputDisc1Persen = persenDiskonDariNominal(hppBeli, (baris.discount ?: 0.0) * k),
            inputDisc2Persen = 0.0,
            satuan2 = baris.satuan2,
            konversi = k,
        )
    }
}

fun removeItem(viewModel: PembelianViewModel, index: Int) = with(viewModel) {
    // An index outside the cart does nothing.
    if (index !in state.cartItems.indices) return@with
    // Unit lists are keyed by cart index, so the removed row's key goes and higher keys move down.
    // Removing row 1 moves row 3's units to key 2.
    val unit = state.cartUnits.filterKeys { it != index }.mapKeys { (k, _) -> if (k > index) k - 1 else k }
    val sisa = state.cartItems.filterIndexed { i, _ -> i != index }
    state = state.copy(
        cartItems = sisa,
        pendingBarangUpdates = state.pendingBarangUpdates.filter { b -> sisa.any { it.kodeBarang == b.kode } },
        cartUnits = unit,
        editItemIndex = if (state.editItemIndex == index) -1 else if (state.editItemIndex > index) state.editItemIndex - 1 else state.editItemIndex,
    )
    sesuaikanBayar(viewModel)
}

fun openBatchDialog(viewModel: PembelianViewModel, index: Int) = with(viewModel) {
    val baris = state.cartItems.getOrNull(index) ?: return@with
    state = state.copy(
        showBatchDialog = true,
        batchDialogIndex = index,
        batchDialogNoBatch = baris.noBatch.orEmpty(),
        batchDialogTglExpired = baris.tglExpired.orEmpty(),
    )
}

/** Pasang no. batch dan tanggal kedaluwarsa dari dialog batch ke barisnya. */
fun simpanBatchDialog(viewModel: PembelianViewModel) = with(viewModel) {
    val i = state.batchDialogIndex
    val keranjang = state.cartItems.toMutableList()
    // An index outside the cart changes nothing, but the dialog still closes; blank batch or
    // expiry text is stored as null.
    if (i in keranjang.indices) {
        keranjang[i] = keranjang[i].copy(
            noBatch = state.batchDialogNoBatch.trim().ifBlank { null },
            tglExpired = state.batchDialogTglExpired.trim().ifBlank { null },
        )
    }
    state = state.copy(cartItems = keranjang, showBatchDialog = false, batchDialogIndex = -1)
}

fun showVarianForEdit(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showVarianSelector = true) }

fun showUnitSheet(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showUnitSheet = true) }

fun onDiscAkhirChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) {
    // Negative values are clamped to 0 here and in the two payment setters below.
    state = state.copy(beliHead = state.beliHead.copy(discAkhir = value.coerceAtLeast(0.0)))
    sesuaikanBayar(viewModel)
}

fun onTunaiChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) {
    state = state.copy(beliHead = state.beliHead.copy(tunai = value.coerceAtLeast(0.0)))
}

fun onNonTunaiChange(viewModel: PembelianViewModel, value: Double) = with(viewModel) {
    state = state.copy(beliHead = state.beliHead.copy(nonTunai = value.coerceAtLeast(0.0)))
}

/** Bayar tunai / non-tunai mengikuti yang masih harus dibayar pada nota; kredit dan BG dibiarkan. */
internal fun sesuaikanBayar(viewModel: PembelianViewModel) = with(viewModel) {
    // The method is compared in lowercase. "tunai" puts all of belumDibayar into tunai and
    // "non_tunai" puts it into nonTunai. Null or any other method leaves both amounts as typed.
    when (state.metodeBayar?.lowercase()) {
        "tunai" -> state = state.copy(beliHead = state.beliHead.copy(tunai = state.belumDibayar, nonTunai = 0.0))
        "non_tunai" -> state = state.copy(beliHead = state.beliHead.copy(tunai = 0.0, nonTunai = state.belumDibayar))
        else -> Unit
    }
}

fun startOcrFaktur(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showOcrPicker = true) }

fun startExcelImport(viewModel: PembelianViewModel) = with(viewModel) { state = state.copy(showExcelImportPicker = true) }

/** Fokus ke isian sesudah [sekarang] di [rantaiFokus]; isian terakhir (atau di luar rantai) ke [lanjut]. */
internal fun fokuskanBerikutnya(rantaiFokus: List<FocusRequester>, lanjut: FocusRequester, sekarang: FocusRequester) {
    val i = rantaiFokus.indexOf(sekarang)
    // For a chain [a, b, c], b moves to c, while c, or a requester not in the chain, moves to
    // lanjut.
    val berikut = if (i in 0 until rantaiFokus.lastIndex) rantaiFokus[i + 1] else lanjut
    // requestFocus throws when the requester is not attached to a composable, so that failure is
    // ignored.
    runCatching { berikut.requestFocus() }
}

/** Sesudah simpan: kolom kode barang kosong dan menerima fokus lagi. */
internal fun resetBarcodeAfterSave(viewModel: PembelianViewModel) = with(viewModel) {
    state = state.copy(inputKodeBrg = "", selectedBarang = null, focusRequesterTarget = PembelianState.FocusTarget.Barcode)
}

// ── Unit per pcs/meter baris keranjang: panel di bawah baris yang dibuka ──

fun PembelianViewModel.toggleUnitExpand(index: Int) {
    // Tapping the open row again collapses it to -1; either way the panel inputs reset, with qty
    // set back to "1".
    state = state.copy(
        expandedCartIndex = if (state.expandedCartIndex == index) -1 else index,
        unitInputBarcode = "", unitInputNama = "", unitInputHargaJual = "", unitInputQty = "1",
    )
}

fun PembelianViewModel.onUnitInputBarcodeChange(value: String) { state = state.copy(unitInputBarcode = value) }
fun PembelianViewModel.onUnitInputNamaChange(value: String) { state = state.copy(unitInputNama = value) }
fun PembelianViewModel.onUnitInputHargaJualChange(value: String) { state = state.copy(unitInputHargaJual = value) }
fun PembelianViewModel.onUnitInputQtyChange(value: String) { state = state.copy(unitInputQty = value) }

/**
 * Unit berbarcode dari isian panel masuk ke baris [index] (ditulis ke BarangUnit saat simpan). Barcode
 * kosong diabaikan; barcode yang sudah ada di nota ini ditolak.
 */
fun PembelianViewModel.addUnitToCart(index: Int) {
    val baris = state.cartItems.getOrNull(index) ?: return
    val barcode = state.unitInputBarcode.trim()
    if (barcode.isEmpty()) return
    // Barcodes must be unique across the units of every row in this nota.
    if (state.cartUnits.values.any { daftar -> daftar.any { it.barcode == barcode } }) {
        state = state.copy(toastMessage = "Barcode $barcode sudah ada di nota ini", toastLevel = ToastLevel.Warning)
        return
    }
    // One timestamp feeds both the id and rowVersion.
    val epoch = System.currentTimeMillis()
    val unit = BarangUnitEntity(
        id = "BU-${baris.kodeBarang}-$barcode-$epoch",
        kodeBarang = baris.kodeBarang.orEmpty(),
        barcode = barcode,
        nama = state.unitInputNama.trim().ifBlank { baris.namaBarang.orEmpty() },
        stok = state.unitInputQty.replace(",", ".").toDoubleOrNull()?.takeIf { it > 0.0 } ?: 1.0,
        hpp = baris.hpp ?: 0.0,
        hargaJual = state.unitInputHargaJual.replace(",", ".").toDoubleOrNull() ?: 0.0,
        lokasi = baris.lokasi ?: state.selectedLokasi,
        noDo = state.inputNoDo.ifBlank { null },
        supplierKode = state.beliHead.supplier,
        namaSupplier = state.beliHead.namaSupplier,
        rowVersion = epoch,
    )
    // Harga jual is kept for the next unit while the other inputs reset; bumping the trigger gives
    // observers a new value to react to.
    state = state.copy(
        cartUnits = state.cartUnits + (index to state.cartUnits[index].orEmpty() + unit),
        unitInputBarcode = "", unitInputNama = "", unitInputQty = "1",
        unitFocusBarcodeTrigger = state.unitFocusBarcodeTrigger + 1,
    )
}

fun PembelianViewModel.removeUnitFromCart(itemIndex: Int, unitIndex: Int) {
    // A row without units does nothing, and an out-of-range unitIndex leaves the list unchanged.
    val daftar = state.cartUnits[itemIndex] ?: return
    state = state.copy(cartUnits = state.cartUnits + (itemIndex to daftar.filterIndexed { i, _ -> i != unitIndex }))
}

/** HPP per pcs baris OCR: HPP efektif bila ada, selain itu harga satuan beli dibagi konversinya. */
internal fun hppPerPcsEfektif(item: snr.keikopos.feature.transaksi.pembelian.ocr.OcrItemResult): Double =
    item.hppEfektif?.takeIf { it > 0.0 } ?: (item.hargaSatuan / (item.konversi.takeIf { it > 0.0 && it.isFinite() } ?: 1.0))
