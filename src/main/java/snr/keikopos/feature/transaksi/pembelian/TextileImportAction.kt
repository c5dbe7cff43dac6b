package snr.keikopos.feature.transaksi.pembelian

import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import kotlin.time.Clock
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.siapkanUnitUntukDisimpan
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.transaksi.pembelian.unit.BarcodeTerpakai
import snr.keikopos.feature.transaksi.pembelian.unit.generateUnitTemplate
import snr.keikopos.feature.transaksi.pembelian.unit.parseUnitImportFile
import snr.keikopos.feature.transaksi.pembelian.unit.parseUnitPaste
import snr.keikopos.feature.transaksi.pembelian.unit.pemegangBarcodeAktif
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.DateTimeUtils

/** Buka pilihan sumber import textile: file atau clipboard. */
fun PembelianViewModel.startUnitImport() {
    state = state.copy(showUnitImportChoice = true)
}

/** Pilih sumber file: buka dialog file dan tutup pilihan sumber. */
fun PembelianViewModel.pilihFileUnitImport() {
    state = state.copy(showUnitImportPicker = true, showUnitImportChoice = false)
}

/** Tutup pilihan sumber import. */
fun PembelianViewModel.tutupPilihanUnitImport() {
    state = state.copy(showUnitImportChoice = false)
}

/** Tutup dialog pemilihan file import textile. */
fun PembelianViewModel.closeUnitImportPicker() {
    state = state.copy(showUnitImportPicker = false)
}

fun PembelianViewModel.onUnitFilePicked(filePath: String) {
    // Tutup dialog file dan tandai parsing sedang berjalan
    state = state.copy(
        showUnitImportPicker = false,
        isLoading = true
    )
    // Parsing runs off the caller. isLoading is cleared on both the success and failure
    // paths so the busy indicator cannot stick.
    scope.launch {
        try {
            val data = parseUnitImportFile(filePath)
            state = state.copy(
                showUnitImportPreview = true,
                textileImportData = data,
                isLoading = false
            )
        } catch (e: Exception) {
            println("[UnitImport] Error parsing file: ${e.message}")
            e.printStackTrace()
            state = state.copy(
                isLoading = false,
                toastMessage = "Gagal parsing file textile: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }
}

fun PembelianViewModel.onUnitPasteText(teks: String) {
    if (teks.isBlank()) {
        state = state.copy(
            toastMessage = "Clipboard kosong — salin dulu sel dari Excel (Ctrl+C).",
            toastLevel = ToastLevel.Warning,
            showUnitImportChoice = false
        )
        return
    }
    val hasil = parseUnitPaste(teks)
    if (hasil.data.units.isEmpty()) {
        val pesan = "Tempelan tidak memuat baris unit (${hasil.barisDibaca} baris, " +
            "${hasil.kolomMaks} kolom terbaca)" +
            (hasil.catatan?.let { " — $it" } ?: "")
        state = state.copy(
            toastMessage = pesan,
            toastLevel = ToastLevel.Danger,
            showUnitImportChoice = false
        )
        return
    }
    // Kode Barang dibaca dari tempelan bila ada; kalau tidak ada,
    // jatuh ke barang yang dipilih di form.
    var data = hasil.data
    if (data.kodeBarang.isBlank()) {
        // Fallback values are taken only when the paste has no code. An explicit code in the paste
        // always wins over the form selection.
        state.selectedBarang?.let { dipilih ->
            data = data.copy(
                kodeBarang = dipilih.kode,
                namaBarang = data.namaBarang.ifBlank { dipilih.nama ?: dipilih.kode },
                harga = if (data.harga > 0.0) data.harga else (dipilih.hpp ?: 0.0)
            )
        }
    }
    if (data.kodeBarang.isBlank()) {
        // Kode-nya datang dari mana pun, nama barang tanpa kode tidak bisa dipakai.
        state = state.copy(
            toastMessage = "Kode Barang tidak ada di tempelan — salin juga baris " +
                "'Kode Barang', atau pilih barangnya dulu di form.",
            toastLevel = ToastLevel.Warning,
            showUnitImportChoice = false
        )
        return
    }
    // Tampilkan preview yang sama dengan hasil parse file
    state = state.copy(
        textileImportData = data, showUnitImportChoice = false,
        showUnitImportPreview = true,
        toastMessage = "Tempelan Excel: ${data.units.size} unit terbaca" +
            (hasil.catatan?.let { " (${it})" } ?: ""),
        toastLevel = if (hasil.catatan != null) ToastLevel.Warning
            else ToastLevel.Info
    )
}

/** Tutup dialog preview. */
fun PembelianViewModel.closeUnitImportPreview() {
    state = state.copy(
        showUnitImportPreview = false,
        textileImportData = null
    )
}

/** * Apply import textile:
 * 1. Auto-fill header pembelian (no DO, supplier, kode produksi)
 * 2. Qty item cart = total qty unit yang diterima (tanpa unit diterima, tidak ada baris)
 * 3. Unit dengan barcode disimpan lewat barangUnitDao dan ditampilkan di cartUnits */
fun PembelianViewModel.applyUnitImport() {
    val data = state.textileImportData ?: return
    // The returned value is discarded.
    DateTimeUtils.getCurrentDateTimeString()
    // Without a transaction number there is nothing to attach items to, so the import stays in
    // preview and is not applied.
    val noTrx = state.beliHead.noTrx ?: return

    // Validasi: minimal salah satu unit punya barcode
    val semuaBarcodeKosong = data.units.all { it.barcode.isBlank() }
    // This check only rejects files where every row is blank. Blank-barcode rows are not saved as
    // units and do not count toward qty.
    if (semuaBarcodeKosong) {
        state = state.copy(
            toastMessage = "File tidak berisi baris unit — isi minimal satu Barcode (baris ke-5 dst.)",
            toastLevel = ToastLevel.Warning,
            showUnitImportPreview = false,
            textileImportData = null
        )
        return
    }

    // ─── Supplier: otomatis dari nama supplier di file ───
    // Kalau nama supplier cocok dengan supplier yang terdaftar,
    // pakai supplier tersebut. Kalau tidak cocok, biarkan supplier lama tidak berubah.
    if (data.supplier.isNotBlank()) {
        val matchedSupplier = state.listSupplier.filter { s ->
            val sNama = (s.nama ?: "").lowercase()
            val fileSupplier = data.supplier.lowercase()
            // Matching is case-insensitive and works in both directions, so either name may be a
            // substring of the other. A supplier whose nama is null or blank is never matched, and
            // among matches the name closest in length to the file name is chosen.
            sNama.isNotBlank() && (sNama.contains(fileSupplier) || fileSupplier.contains(sNama))
        }.minByOrNull { s -> abs((s.nama ?: "").trim().length - data.supplier.trim().length) }
        if (matchedSupplier != null) {
            state = state.copy(
                beliHead = state.beliHead.copy(
                    supplier = matchedSupplier.kode,
                    namaSupplier = matchedSupplier.nama
                )
            )
        }
    }

    // ─── Auto-fill No DO & Kode Produksi ───
    if (data.noDo.isNotBlank()) {
        state = state.copy(inputNoDo = data.noDo)
    }
    if (data.kodeProduksi.isNotBlank()) {
        state = state.copy(inputKodeProduksi = data.kodeProduksi)
    }

    // ─── Simpan unit ke DB + simpan di cartUnits untuk dialog ───
    val epoch = Clock.System.now().toEpochMilliseconds()
    val tanggalHariIni = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    // Hanya baris yang punya barcode; barcode kembar di file yang sama dilewati.
    val barcodeDalamFileIni = data.units.filter { it.barcode.isNotBlank() }
    // Cek duplikat mencakup semua barcode yang sudah ada di nota ini (cartUnits; textileUnits juga
    // memuat unit baris yang sudah dihapus dan nota yang dibuang).
    val barcodesDiCart = state.cartUnits.values.flatten()
        .mapNotNull { it.barcode }
        .toSet()
    // This set starts with every barcode already in the nota. add() returns false for one already
    // seen, which catches both duplicates inside this file and barcodes loaded earlier.
    val barcodeTerpakai = barcodesDiCart.toMutableSet()
    var skippedKarenaDuplikatInternal = 0
    var skippedKarenaSudahAda = 0
    val barcodeTerpakaiNota = mutableListOf<BarcodeTerpakai>()
    val newUnits = runBlocking {
        val unitDao = DatabaseHelper.database.barangUnitDao()
        val result = mutableListOf<BarangUnitEntity>()
        barcodeDalamFileIni.forEachIndexed { i, it ->
            if (!barcodeTerpakai.add(it.barcode)) {
                skippedKarenaDuplikatInternal++
            } else {
                val unit = BarangUnitEntity(
                    id = "BU-${data.kodeBarang}-${it.barcode}-${epoch}-$i",
                    kodeBarang = data.kodeBarang,
                    barcode = it.barcode,
                    nama = it.namaUnit.ifBlank { data.namaBarang },
                    stok = it.qty,
                    hpp = it.harga ?: data.harga,
                    lokasi = state.selectedLokasi.takeIf { l -> l.isNotBlank() } ?: (sessionManager.lokasi.takeIf { l -> l.isNotBlank() } ?: "TK"),
                    status = "TERSEDIA",
                    kodeProduksi = data.kodeProduksi,
                    noDo = state.inputNoDo.takeIf { np -> np.isNotBlank() },
                    supplierKode = state.beliHead.supplier,
                    namaSupplier = state.beliHead.namaSupplier,
                    rowVersion = epoch
                )
                // null berarti barcode sudah dipegang unit aktif lain
                val tersimpan = siapkanUnitUntukDisimpan(unitDao, unit)
                if (tersimpan != null) result.add(tersimpan)
                else {
                    skippedKarenaSudahAda++
                    // Catat nota mana yang memegang barcode yang sama untuk ditampilkan di dialog.
                    pemegangBarcodeAktif(it.barcode, unit.id)?.let(barcodeTerpakaiNota::add)
                }
            }
        }
        result
    }
    val skippedCount = skippedKarenaDuplikatInternal + skippedKarenaSudahAda

    // ─── Hitung total qty textile: hanya unit yang diterima (barcode yang sudah ada / kembar tidak) ───
    val totalQtyTekstile = newUnits.sumOf { it.stok }

    // ─── Tambah ke cart ───
    var hppPerUnit = data.harga
    var barang: snr.keikopos.models.BarangModel? = null
    try {
        // This blocks the caller while the DAO runs. A lookup failure is swallowed, which leaves
        // hpp from the file and bkp defaulting to 1.
        barang = runBlocking {
            DatabaseHelper.database.barangDao().selectByKode(data.kodeBarang)?.toModel()
        }
        if (hppPerUnit <= 0 && barang != null) {
            hppPerUnit = barang.hpp ?: 0.0
        }
    } catch (_: Exception) {}

    // Diskon per unit dihitung dari diskon (minimal 0) dibagi total qty
    val discountPembelian = data.diskon.coerceAtLeast(0.0)

    // The id and idx follow the highest idx in the cart (as a line added by hand does), so they
    // are used only if no row with the same kodeBarang exists yet.
    val idx = idxKeranjangBerikut(state.cartItems)
    val idTransaksi = (sessionManager.id ?: "") + noTrx + "-" + idx
    val cartItem = BeliDetailModel(
        id = idTransaksi, noTrx = noTrx, idx = idx,
        kodeBarang = data.kodeBarang,
        namaBarang = data.namaBarang.takeIf { it.isNotBlank() } ?: data.kodeBarang,
        hpp = hppPerUnit,
        subHpp = if (totalQtyTekstile > 0) discountPembelian / totalQtyTekstile else 0.0,
        subDiscount = data.diskon,
        qty = totalQtyTekstile,
        mu = "",
        subTotal = hppPerUnit * totalQtyTekstile,
        netto = hppPerUnit * totalQtyTekstile,
        bkp = barang?.bkp?.takeIf { bk -> bk != null } ?: 1,
        rs = "",
        convRs = 1.0,
        lokasi = state.selectedLokasi.takeIf { it.isNotBlank() } ?: (sessionManager.lokasi.takeIf { it.isNotBlank() } ?: "TK")
    )

    // ─── Aggregate qty ke existing item bila kode barang sama ───
    // Kalau user import beberapa file untuk barang yang sama,
    // tumpuk ke 1 row cart (qty + subDiscount + netto) — bukan tambah row baru.
    val mutableList = state.cartItems.toMutableList()
    val existingIdx = mutableList.indexOfFirst { it.kodeBarang == cartItem.kodeBarang }
    // Tanpa unit yang diterima keranjang tidak berubah.
    if (newUnits.isNotEmpty() && existingIdx >= 0) {
        val existing = mutableList[existingIdx]

        // Qty and discount accumulate into one row per kodeBarang, so importing the same article
        // twice adds up instead of duplicating the line.
        val newQty = (existing.qty ?: 0.0) + (cartItem.qty ?: 0.0)
        val newSubDiscount = (existing.subDiscount ?: 0.0) + (cartItem.subDiscount ?: 0.0)
        // When merging, subHpp is recomputed from the summed discount over the summed qty. For
        // example, discount 10000 over 5 units merged with 20000 over 15 units gives 30000 / 20 =
        // 1500 per unit.
        val newSubHpp = if (newQty > 0) newSubDiscount / newQty else 0.0
        // The existing row's hpp is kept for netto. A different price in this file does not change
        // the price of a merged row.
        val newHpp = existing.hpp ?: 0.0
        mutableList[existingIdx] = existing.copy(
            qty = newQty,
            subDiscount = newSubDiscount,
            subHpp = newSubHpp,
            subTotal = newHpp * newQty,
            netto = newHpp * newQty
        )
    } else if (newUnits.isNotEmpty()) {
        mutableList.add(cartItem)
    }
    val barangTerpilih = runBlocking {
        DatabaseHelper.database.barangDao().selectByKode(data.kodeBarang)
    }
    state = state.copy(cartItems = mutableList,
        selectedBarang = barangTerpilih?.toModel(),
        showUnitImportPreview = false,
        textileImportData = null)
    sesuaikanBayar(this)

    // ─── Perbarui cartUnits (baris barang ini) + textileUnits agar unit langsung tampil di dialog ───
    val indexBarangBaru = mutableList.indexOfFirst { it.kodeBarang == cartItem.kodeBarang }
        .takeIf { it >= 0 } ?: mutableList.lastIndex
    if (newUnits.isNotEmpty()) state = state.copy(
        cartUnits = state.cartUnits + (indexBarangBaru to (state.cartUnits[indexBarangBaru] ?: emptyList()) + newUnits),
        textileUnits = state.textileUnits + newUnits
    )

    val pesan = when {
        // A conflict with another nota takes priority in the message, even when internal
        // duplicates also occurred.
        barcodeTerpakaiNota.isNotEmpty() ->
            "Unit import: ${newUnits.size} unit ditambahkan, " +
            "${barcodeTerpakaiNota.size} barcode sudah dipakai nota lain — rincian nota ada di dialog."
        newUnits.isEmpty() && skippedCount > 0 ->
            "Unit import: 0 unit ditambahkan — $skippedCount dilewati (barcode sudah ada / kembar)"
        skippedCount > 0 ->
            "Unit import: ${newUnits.size} unit ditambahkan, $skippedCount dilewati " +
            "(barcode sudah ada${if (skippedKarenaDuplikatInternal > 0) " / kembar di file" else ""})"
        else -> "Unit import berhasil! ${newUnits.size} unit ditambahkan ke cart."
    }

    state = state.copy(
        toastMessage = pesan,
        toastLevel =
            if (skippedCount > 0) ToastLevel.Warning else ToastLevel.Info,
        barcodeTerpakai = barcodeTerpakaiNota,
        showBarcodeTerpakai = barcodeTerpakaiNota.isNotEmpty()
    )
}

fun PembelianViewModel.tutupDialogBarcodeTerpakai() {
    state = state.copy(barcodeTerpakai = emptyList(), showBarcodeTerpakai = false)
}

/** Export template Excel untuk import textile. */
fun PembelianViewModel.exportUnitTemplate() {
    scope.launch {
        try {
            val path = generateUnitTemplate()
            state = state.copy(
                toastMessage = "Template disimpan ke: $path",
                toastLevel = ToastLevel.Info,
                templateExportedPath = path
            )
        } catch (e: UnsupportedOperationException) {
            // Non-desktop platform — beri tahu user
            state = state.copy(
                toastMessage = "Export template hanya tersedia di Desktop",
                toastLevel = ToastLevel.Warning
            )
        } catch (e: Exception) {
            println("[UnitExport] Error: ${e.message}")
            state = state.copy(
                toastMessage = "Gagal export template: ${e.message}",
                toastLevel = ToastLevel.Danger
            )
        }
    }
}

/** Reset path template yang sudah diekspor. */
fun PembelianViewModel.clearTemplateExportedPath() {
        // Clear this after opening the file, otherwise the same path would be opened again on the
        // next state read.
        state = state.copy(templateExportedPath = null)
}
