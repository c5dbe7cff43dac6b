/*
 * Adds goods to the point-of-sale cart held in PenjualanViewModel.state, and lets the user edit,
 * re-price and remove cart lines. Single entries go through addItemToCart, which checks price
 * floor, stock rules and bill-of-materials components under addToCartMutex before
 * addSelectedBarang builds a JualDetailModel and merges it into a matching line or appends it.
 * Batch, unit and catalog paths build lines the same way: HPP from the active method and location
 * stock, then a merge check through barisCartBolehDigabung. Price-tier state is shared through
 * cacheTierHarga, applyHargaTier, tierHargaSebelum and tierHargaManual, which are keyed by line
 * id. cacheTierHarga is called before applyHargaTier, and applyHargaTier runs after every cart
 * change. The edit dialog runs openEditItem, then the onEdit* handlers, then saveEditItem or
 * closeEditItem, and edits and removals write audit rows through jualVoidDao.
 */
@file:JvmName("CartActionsKt")

package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.getPlatform
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils
import kotlin.math.round
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.global.formatInputNumber
import kotlin.math.abs
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.hardware.PeripheralManager
import snr.keikopos.hardware.PoleFormat
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.http.encodeURLPath
import io.ktor.http.isSuccess
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.tulisLangsungKeServer

/**
 * Menambahkan barang aktif ke daftar item.
 * Memvalidasi input Qty dan Harga sebelum memproses.
 *
 * @param paksaBarisBaru `true` untuk selalu menambah baris baru.
 */
fun PenjualanViewModel.addItemToCart(paksaBarisBaru: Boolean = false) {
    // The item is read once here, so a later change to activeBarang while the coroutine waits for
    // the lock does not switch which goods are added.
    val barang = state.activeBarang ?: return

    // Proteksi: input yang terlihat seperti barcode (kepanjangan) biasanya salah ter-scan di
    // kolom Jumlah/Harga. Tolak dan kosongkan kolom yang bersangkutan.
    if (BatasInputAngka.tampakBarcode(state.qtyInput, 7)
        || BatasInputAngka.tampakBarcode(state.hargaInput, 9)
    ) {
        // The limits passed to BatasInputAngka.tampakBarcode are 7 for Jumlah and 9 for Harga;
        // nothing is added and no coroutine is started.
        notify("Nilai Jumlah/Harga terlalu panjang — kemungkinan barcode ter-scan di kolom yang salah. Isi ulang nilainya.", ToastLevel.Warning)
        // Only the field that tripped the check is emptied; the other keeps what the user typed.
        state = state.copy(
            qtyInput = if (BatasInputAngka.tampakBarcode(state.qtyInput, 7)) "" else state.qtyInput,
            hargaInput = if (BatasInputAngka.tampakBarcode(state.hargaInput, 9)) "" else state.hargaInput
        )
        return
    }

    // addSelectedBarang repeats this check and the barcode check for callers that reach it
    // directly.
    if (state.qtyInput.isBlank()) {
        notify("Jumlah belum diisi. Isi jumlahnya dulu.", ToastLevel.Warning)
        return
    }

    // Semua flow diserialkan lewat scope.launch + Mutex yang sama:
    // order FIFO terjaga saat Enter ditekan cepat.
    scope.launch {
        // Holding the lock across the checks and the add means two quick Enter presses cannot both
        // read the same cart and drop a line; every return@launch below also releases the lock.
        addToCartMutex.withLock {
            // ── Pemeriksaan harga: harga manual tidak boleh di bawah harga terendah ──
            if (state.manualPrice && !state.sellBelowLowest && state.hargaInput.isNotBlank()) {
                // A floor of 0 means no lowest price is known and the check passes; the 0.005
                // margin absorbs rounding, so with a floor of 10000 a manual 9999.996 passes and
                // 9999.99 is refused.
                val hargaManual = state.hargaInput.toDoubleLocale()
                val listSatuanBaruCekHarga = state.availableSatuan
                val hargaTer = getHargaTerendah(barang, listSatuanBaruCekHarga)
                if (hargaTer > 0.0 && hargaManual < hargaTer - 0.005) {
                    notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(hargaTer)})", ToastLevel.Warning)
                    return@launch
                }
            }

            // Goods with any other stocked value skip the stock rules entirely and go straight to
            // the component step.
            if (barang.stocked == 1) {
                // Konfirmasi "Lanjutkan" dari user hanya berlaku sekali: flag-nya di-reset,
                // dan pemeriksaan stok di bawah dilewati untuk penambahan ini.
                val sudahLanjut = state.stokKosongConfirmLanjut
                // The flag is cleared before the check, so the following add of any goods asks
                // again.
                if (sudahLanjut) {
                    state = state.copy(stokKosongConfirmLanjut = false)
                }

                // Konversi qty satuan ke unit dasar (pcs) sebelum cek stok
                val qtyBase = parseNumber(state.qtyInput).coerceAtLeast(1.0)
                val selectedSatuan = state.availableSatuan.firstOrNull { it.satuan == state.selectedSatuan }
                // Unit factor falls back from the picked unit's qty to activeKonversi to 1;
                // picking 2 of a unit with qty 12 checks 24 base units against stock.
                val konversiQty = selectedSatuan?.qty ?: state.activeKonversi ?: 1.0
                val qtyDalamPcs = qtyBase * konversiQty

                // Cek stok dari stok_unit_barang (varian IMEI) + stok buku.
                // Pada aturan "IZINKAN" stok buku tidak dicari; dipakai stok barang lokal.
                val stokUnitTersedia = try {
                    // Only unit rows with status "TERSEDIA" count; a failed read counts as no unit
                    // stock rather than stopping the sale.
                    DatabaseHelper.getSumberDataStok().unitBarangStatus(barang.kode, "TERSEDIA").sumOf { it.stok }
                } catch (e: Exception) {
                    0.0
                }
                // Outside "IZINKAN" the book stock is tried from the server, then local stokBuku,
                // then the sum of stockKode rows; any exception falls back to the goods' own stok.
                val dataStok = if (state.jualStokKosong == "IZINKAN") {
                    barang.stok ?: 0.0
                } else {
                    try {
                        stokBukuDariServer(barang.kode)
                            ?: DatabaseHelper.getSumberDataStok().stokBuku(barang.kode)
                            ?: DatabaseHelper.getSumberDataStok().stockKode(barang.kode).sumOf { it.stok }
                    } catch (e: Exception) {
                        barang.stok ?: 0.0
                    }
                }
                // Unit stock is added on top of book stock, so goods with only unit rows still
                // show as available.
                val totalTersedia = dataStok + stokUnitTersedia

                // The 0.001 margin stops rounding noise from tripping the rule: with 5 available,
                // a request of 5.0005 passes and 6 does not.
                if (!sudahLanjut && (totalTersedia <= 0.0 || qtyDalamPcs > totalTersedia + 0.001)) {
                    when (state.jualStokKosong) {
                        "JANGAN" -> {
                            // Nothing available and not enough available get different messages;
                            // the second includes the available amount to two decimals.
                            val pesan = if (totalTersedia <= 0.0) {
                                "Stok ${barang.nama} habis — tidak boleh dijual"
                            } else {
                                "Stok ${barang.nama} tidak cukup (tersedia ${formatDecimal(totalTersedia, 2)})"
                            }
                            // Sale refused; focus goes back to the code field so the cashier can
                            // scan another item.
                            notify(pesan,  ToastLevel.Danger)
                            // Kembalikan fokus ke kolom kode
                            state = state.copy(focusTarget = PenjualanState.FocusTarget.Kode)
                            return@launch
                        }
                        "PERINGATI" -> {
                            // The dialog only shows the message; confirmStokKosongLanjut later
                            // sets stokKosongConfirmLanjut and calls addItemToCart again, where
                            // sudahLanjut skips this check once.
                            val pesan = if (totalTersedia <= 0.0) {
                                "Stok ${barang.nama} habis. Lanjutkan penjualan?"
                            } else {
                                "Stok ${barang.nama} tidak cukup (tersedia ${formatDecimal(totalTersedia, 2)}, diminta ${formatDecimal(qtyDalamPcs, 2)}). Lanjutkan penjualan?"
                            }
                            // Inputs are left as they are so the retry after confirmation adds the
                            // same qty and price.
                            state = state.copy(
                                stokKosongMessage = pesan,
                                stokKosongShowWarning = true,
                            )
                            return@launch // tunggu konfirmasi user via dialog
                        }
                        // Aturan lain → langsung lanjut
                    }
                }
            }

            // ── Proses komposit: expand ke komponen ──
            var komponenDitambah = false
            // komponenDitambah tells the catch block whether a failure happened before or after
            // the first component went into the cart.
            try {
                // Only rows typed "KOMPONEN" expand the goods; with none, the goods are added as
                // themselves below.
                val bomKomponenList = DatabaseHelper.getSumberDataProduksi().bomProduk(barang.kode)
                    .filter { it.tipeBom == "KOMPONEN" }

                if (bomKomponenList.isNotEmpty()) {
                    // Qty 0 or below becomes 1, so each component gets at least its BOM qty.
                    val baseQty = parseNumber(state.qtyInput).takeIf { it > 0.0 } ?: 1.0

                    // Proses setiap komponen
                    for (bomItem in bomKomponenList) {
                        // A component that cannot be found for the selected location is skipped
                        // and the others are still added.
                        val barangKomp = barangRepository.getVBarangByKodePreferLokasi(bomItem.kodeBahan, state.selectedLokasi) ?: continue
                        val qtyKomp = baseQty * bomItem.qty

                        // addSelectedBarang takes its quantity from qtyInput, so it is overwritten
                        // per component (base 2 × BOM qty 3 gives "6", 1,5 × 1,75 gives "2,625")
                        // in the comma-decimal form parseNumber reads back, and reset to "1"
                        // afterwards.
                        state = state.copy(
                            qtyInput = formatInputNumber(qtyKomp), hargaInput = "",
                            availableSatuan = emptyList(), selectedSatuan = "", activeKonversi = null,
                        )
                        // Called in-line rather than through addItemToCart, so every component is
                        // added inside this same lock and in BOM order, using the qtyInput just
                        // written.
                        addSelectedBarang(barangKomp)
                        komponenDitambah = true
                    }

                    // The composite goods never get a line of their own; only their components do.
                    state = state.copy(qtyInput = "1")
                    return@launch
                }
            } catch (e: Exception) {
                // BOM gagal dibaca → perlakukan sebagai barang biasa
                if (komponenDitambah) {
                    // Once some components are in the cart, a failure stops here instead of also
                    // adding the composite as a plain line; a failure before any component falls
                    // through to the plain add.
                    notify("Gagal menambahkan komponen ${barang.nama ?: barang.kode}: ${e.message}", ToastLevel.Danger)
                    state = state.copy(qtyInput = "1")
                    return@launch
                }
            }

            // Bukan komposit (BOM kosong) → tambahkan sebagai barang biasa
            addSelectedBarang(barang, paksaBarisBaru)
        }
    }
}

/** Reset input kode, qty dan harga; harga dipertahankan bila keepHarga */
internal fun PenjualanViewModel.clearInputFields(keepHarga: Boolean = false) {
    // Payment fields are reset along with the item fields, and kodeInputRefresh is bumped so
    // observers see a change even when kodeInput was already empty.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        hargaInput = if (keepHarga) state.hargaInput else "",
        findBarangList = emptyList(),
        findBarangQuery = "",
        bayarInput = "0",
        bayarLastMoneyFieldText = null,
        bayarDetailPayRefMethodName = null,
        bayarDetailPayElectronicReferenceNo = "",
        // Fokus ke input kode hanya bila ada keyboard fisik
        focusTarget = if (getPlatform().hasHardwareKeyboard) PenjualanState.FocusTarget.Kode else PenjualanState.FocusTarget.None
    )
}

// Edit item dari cart — scroll ke bawah dulu, baru buka dialog
fun PenjualanViewModel.openEditItem(index: Int) {
    // An index that is out of range, for example from a line removed meanwhile, is ignored.
    if (index !in state.cartItems.indices) return
    val item = state.cartItems[index]
    scope.launch {
        // The current time is used as a fresh trigger value, so each call changes
        // scrollToBottomTrigger even when the index is the same.
        scrollToBottomTrigger = System.currentTimeMillis()
        kotlinx.coroutines.delay(100) // tunggu animasi scroll selesai
        // Stored qty is in base units, so it is divided back into the line's unit: qty 24 with
        // konversi 12 shows 2; missing qty counts as 0 and missing konversi as 1.
        val qtyInitial = helperHarga.formatQtyDecimalForCart((item.qty ?: 0.0) / (item.konversi ?: 1.0))
        // The price field is filled from helperHarga's per-unit cashier price for this line.
        val hargaInitial = toInputAmountString(helperHarga.hitungHargaSatuanCashier(item).toDouble())
        val diskonAmtInitial = toInputAmountString(item.subDiscount ?: 0.0)
        // The dialog opens only after the fields are filled, so it never shows values from a
        // previous line.
        state = state.copy(
            editItemIndex = index,
            showEditItemDialog = true,
            editQtyInput = qtyInitial,
            editHargaInput = hargaInitial,
            editDiscountInput = if ((item.subDiscount ?: 0.0) > 0) diskonAmtInitial else "",
            editSatuanInput = item.satuan.orEmpty(),
            editLokasiInput = item.lokasi.orEmpty(),
        )
    }
}

/**
 * The last line in the list is the newest one, which is the one this opens.
 */
fun PenjualanViewModel.openEditTopItem() {
    if (state.cartItems.isEmpty()) return
    val lastIndex = state.cartItems.size - 1
    openEditItem(lastIndex)
}

/** Tutup dialog edit item dan kembalikan fokus ke input kode */
fun PenjualanViewModel.closeEditItem() {
    // -1 marks that no line is being edited; saveEditItem treats any index outside the cart as
    // nothing to save.
    state = state.copy(
        showEditItemDialog = false,
        editItemIndex = -1,
        focusTarget = PenjualanState.FocusTarget.Kode,
    )
}

/**
 * Only digits, dots and commas stay, so "2a,5" becomes "2,5"; an emptied field snaps back to "1".
 */
fun PenjualanViewModel.onEditQtyChange(value: String) {
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    val fixed = clean.ifBlank { "1" }
    state = state.copy(
        editQtyInput = fixed
    )
}
/**
 * Same filter as qty, but an emptied field becomes "0".
 */
fun PenjualanViewModel.onEditHargaChange(value: String) {
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    val fixed = clean.ifBlank { "0" }
    state = state.copy(
        editHargaInput = fixed
    )
}

/**
 * An emptied discount field becomes "0", so saveEditItem always parses a number.
 */
fun PenjualanViewModel.onEditDiscountChange(value: String) {
    val clean = value.filter { it.isDigit() || it == '.' || it == ',' }
    val fixed = clean.ifBlank { "0" }
    state = state.copy(
        editDiscountInput = fixed
    )
}

/**
 * -1.0 means no price was given, so each unit is priced by its own hargaJual, then the active
 * goods' harga, then 0.
 */
fun PenjualanViewModel.selectMultipleUnits(units: List<BarangUnitEntity>) {
    scope.launch {
        // tanpa override (-1.0): harga unit, lalu harga barang aktif, lalu 0
        selectMultipleUnitsCore(units.map { it to -1.0 }) { unit, override ->
            if (override > 0) override else unit.hargaJual.takeIf { it > 0.0 } ?: (state.activeBarang?.harga ?: 0.0)
        }
    }
}

/**
 * The floor is checked before anything is added: with a floor of 50000, one unit at 49999 refuses
 * the whole batch; a price of 0 or less is not checked and ends up as 0.
 */
fun PenjualanViewModel.selectMultipleUnitsWithHarga(units: List<Pair<BarangUnitEntity, Double>>) {
    if (state.manualPrice && !state.sellBelowLowest && state.unitHargaTerendah > 0.0) {
        val violator = units.firstOrNull { (_, h) -> (if (h > 0) h else 0.0).let { it > 0 && it < state.unitHargaTerendah - 0.005 } }
        if (violator != null) {
            notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(state.unitHargaTerendah)})", ToastLevel.Warning)
            return
        }
    }
    // A given price below 0 is added at 0.
    scope.launch { selectMultipleUnitsCore(units) { _, override -> override.coerceAtLeast(0.0) } }
}

/**
 * unitHargaTerendah is cleared too, so the floor of one goods item does not carry over to the next
 * unit pick.
 */
fun PenjualanViewModel.dismissUnit() {
    state = state.copy(
        showUnitPicker = false, unitPickerItems = emptyList(),
        selectedUnit = null, unitSearchQuery = "", unitHargaTerendah = 0.0,
    )
}

/**
 * Every unit belongs to the active goods and becomes its own line; unit lines are never merged
 * with existing lines.
 */
private suspend fun PenjualanViewModel.selectMultipleUnitsCore(
    units: List<Pair<BarangUnitEntity, Double>>,
    resolveHarga: (BarangUnitEntity, Double) -> Double,
) {
    // Without active goods nothing is added and the picker stays open.
    val barang = state.activeBarang ?: return
    // Tiers are cached before the lines are added so applyHargaTier at the end can reprice them.
    cacheTierHarga(barang.kode, state.availableSatuan)
    val nowLocal = DateTimeUtils.currentDateTimeString
    val updated  = state.cartItems.toMutableList()

    // HPP dihitung sekali di luar loop; nilainya sama untuk semua unit.
    val metodeHpp = MetodeHppAktif.sekarang()
    // A failed stock read gives no rows, and hppTerpakai then gets null stock HPP values.
    val stokRowsHpp = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (_: Exception) { emptyList() }
    val lokasiHpp = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
    // The row at the chosen location is preferred; with none there, the first row is used.
    val stokHpp = stokRowsHpp.firstOrNull { it.lokasi == lokasiHpp } ?: stokRowsHpp.firstOrNull()
    val hppBarang = hppTerpakai(metodeHpp, barang.hpp, stokHpp?.hpp, stokHpp?.lastHpp)

    for ((unit, overrideHarga) in units) {
        // The pricing rule comes from the caller: own-price fallbacks for selectMultipleUnits, the
        // given price floored at 0 for selectMultipleUnitsWithHarga.
        val hargaUnit = resolveHarga(unit, overrideHarga)
        // qty unit efektif = unit.stok (faktor konversi), minimal 1.
        val qty = unit.stok.coerceAtLeast(1.0)
        // A unit priced 15000 with stok 2 gives a line total of 30000, rounded to cents below.
        val total = hargaUnit * qty
        val totalHpp = hppBarang * qty

        // id and no use updated.size + 1, which already counts units added earlier in this loop,
        // so each unit gets the next number.
        updated.add(
            JualDetailModel(
                id = "${state.noTrx}-${updated.size + 1}",
                idTrx = state.noTrx, waktu = nowLocal,
                no = updated.size + 1, jenis = barang.jenis, kodeBarang = barang.kode,
                namaBarang = buildString {
                    append(barang.nama ?: barang.kode)
                    // A non-blank barcode is shown after the name in brackets, so several units of
                    // the same goods can be told apart.
                    unit.barcode.takeIf { it.isNotBlank() }?.let { append(" [$it]") }
                },
                hpp = hppBarang, harga = hargaUnit, discount = 0.0,
                // qty = konversi, hpp/total = per-baris (× qty)
                qty = qty, satuan = barang.satuan, subHpp = round(totalHpp * 100.0) / 100.0, subTotal = round(total * 100.0) / 100.0, subDiscount = 0.0,
                bkp = barang.bkp, pointEnabled = barang.pointEnabled ?: 1, baseSatuan = barang.satuan,
                konversi = 1.0,
                lokasi = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
                varianId = null,
                unitId = unit.id,
            )
        )
    }
    // activeBarang is cleared along with the picker, so the next scan starts fresh.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1", hargaInput = "",
        cartItems = updated,
        availableSatuan = emptyList(), selectedSatuan = "",
        itemDiscInput = "0", activeBarang = null,
        showUnitPicker = false, unitPickerItems = emptyList(),
        selectedUnit = null, unitSearchQuery = "", unitHargaTerendah = 0.0,
    )
    // Runs after the new lines are in state, since it reprices from state.cartItems.
    applyHargaTier()
}

/**
 * The map keys are not read; each value carries the goods, a qty and an optional batch from a
 * recipe detail.
 */
suspend fun PenjualanViewModel.addMultipleBarangsWithBatch(items: Map<String, Triple<v_BarangModel, Double, ResepDetailEntity?>>) {
    // Read once for the whole batch instead of once per item.
    val metodeHpp = MetodeHppAktif.sekarang()
    for ((_, triple) in items) {
        val barang = triple.first
        val qty = triple.second
        val selectedCheckBatch = triple.third

        // Fetch multi prices for best price calculation
        val multiPrices = try {
            // A failed tier read leaves an empty list, so the best-price rule works from the goods
            // alone.
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (e: Exception) {
            emptyList()
        }

        // Cache harga tier per kode.
        cacheTierHarga(barang.kode, multiPrices)

        // Apply best price logic
        val finalHarga = getBestPriceForCustomer(barang, multiPrices)
        // A qty below 1 is added as 1.
        val qtyVal = qty.coerceAtLeast(1.0)
        val finalSubTotal = finalHarga * qtyVal
        // Lokasi: pilihan umum, kalau kosong pakai lokasi barang (default "TK").
        val lokasiCart = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }

        // Ambil HPP sesuai metode HPP aktif.
        val stoks = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (e: Exception) { emptyList() }
        // The row at the cart location is preferred, else the first row, else no stock values.
        val stok = stoks.find { it.lokasi == lokasiCart } ?: stoks.firstOrNull()
        val hppFinal = hppTerpakai(metodeHpp, barang.hpp, stok?.hpp, stok?.lastHpp)
        val hppSub = hppFinal * qtyVal

        val now = DateTimeUtils.getCurrentDateTimeString()
        // The cart is re-read each pass because state is written at the end of every pass, so a
        // later item can merge into a line added earlier in the same batch.
        val newCart = state.cartItems.toMutableList()
        // Baris kandidat dengan batch terpilih
        val newItem = JualDetailModel(
            id = state.noTrx + "-" + (state.cartItems.size + 1),
            idTrx = state.noTrx,
            waktu = now,
            no = state.cartItems.size + 1,
            jenis = barang.jenis,
            kodeBarang = barang.kode,
            namaBarang = barang.nama ?: barang.kode,
            hpp = hppFinal,
            harga = finalHarga,
            discount = 0.0,
            qty = qtyVal,
            satuan = barang.satuan,
            subHpp = kotlin.math.round(hppSub * 100.0) / 100.0,
            subTotal = kotlin.math.round(finalSubTotal * 100.0) / 100.0,
            subDiscount = 0.0,
            bkp = barang.bkp,
            pointEnabled = barang.pointEnabled ?: 1,
            baseSatuan = barang.satuan,
            konversi = 1.0,
            lokasi = lokasiCart,
            noBatch = selectedCheckBatch?.noBatch,
            tglExpired = selectedCheckBatch?.tglExpired
        )

        // Gabung dengan baris yang boleh digabung.
        val existingIndex = newCart.indexOfFirst {
            // A line whose price was set by hand is compared with no pre-tier price; other lines
            // use the price remembered before tiering.
            barisCartBolehDigabung(it, newItem, hargaSebelumTier = hargaSebelumTierBaris(it))
        }
        // A merge adds qty to the existing line and keeps its other fields; a new line is appended
        // with the batch number and expiry date.
        if (existingIndex >= 0) {
            val existing = newCart[existingIndex]
            val newQty = (existing.qty ?: 0.0) + qtyVal
            // recalculate is given the summed qty, and pointEnabled is kept from the old line,
            // defaulting to 1.
            newCart[existingIndex] = existing.recalculate(newQty).copy(pointEnabled = existing.pointEnabled ?: 1)
        } else {
            newCart.add(newItem)
        }

        // Written each pass so the next item's merge check and numbering see this one.
        state = state.copy(cartItems = newCart)
    }

    // Tier repricing runs once after the whole batch rather than per item.
    applyHargaTier()

    // Reset input
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        hargaInput = "",
        itemDiscInput = "",
        findBarangList = emptyList(),
        findBarangQuery = "",
        bayarInput = "0",
        bayarError = null,
        selectedResep = null,
        resepInput = "",
        selectedDokter = null,
        dokterInput = "",
        stagedImportItems = emptyList(), // Clear staging
        importInput = ""
    )
}

// Functions that add several items to the cart, with prices taken from the customer's price rules or from a given price.

suspend fun PenjualanViewModel.addMultipleBarangs(items: Map<String, Pair<v_BarangModel, Double>>) {
    // -1.0 marks "no given price", so the customer's best price is used
    val converted = items.mapValues { (_, value) -> Triple(value.first, value.second, -1.0) }
    // A given price above 0 wins; otherwise the customer's best price from the goods' tiers is
    // used.
    addMultipleBarangsCore(converted) { barang, multiPrices, override ->
        if (override != null && override > 0.0) override
        else getBestPriceForCustomer(barang, multiPrices)
    }
}

/**
 * The third value of each triple is the price to use as given.
 */
suspend fun PenjualanViewModel.addMultipleBarangsWithHarga(
    items: Map<String, Triple<v_BarangModel, Double, Double>>
) {
    // A null or negative price is added as 0.
    addMultipleBarangsCore(items) { _, _, customHarga ->
        customHarga?.coerceAtLeast(0.0) ?: 0.0
    }
}

/**
 * Shared by both addMultipleBarangs entry points; only the price rule differs, and items are
 * processed in map order with the cart written after each one.
 */
private suspend fun PenjualanViewModel.addMultipleBarangsCore(
    items: Map<String, Triple<v_BarangModel, Double, Double?>>,
    resolveHarga: suspend (barang: v_BarangModel, tiers: List<BarangMultiPriceModel>, overrideHarga: Double?) -> Double
) {
    // One HPP method read serves every item in the batch.
    val hppMetode = MetodeHppAktif.sekarang()
    for ((_, triple) in items) {
        // overrideHarga is -1.0 from addMultipleBarangs and the caller's price from
        // addMultipleBarangsWithHarga.
        val (barang, qty, overrideHarga) = triple
        val tierPrices = try {
            // A failed read gives no tiers rather than stopping the batch.
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (_: Exception) {
            emptyList<BarangMultiPriceModel>()
        }
        cacheTierHarga(barang.kode, tierPrices)

        // Price comes from the caller's rule, which may use the tiers just read.
        val hrgaAwal = resolveHarga(barang, tierPrices, overrideHarga)
        // Qty below 1 is sold as 1; a price of 12500 with qty 3 gives 37500.
        val qtyJual = qty.coerceAtLeast(1.0)
        val subtotalRaw = hrgaAwal * qtyJual
        val lokasiAktif = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }

        // HPP dari stok lokasi sesuai metode aktif
        val stokRows = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (_: Exception) { emptyList() }
        // Location row first, else the first stock row, for the HPP snapshot.
        val stokLokasi = stokRows.firstOrNull { it.lokasi == lokasiAktif } ?: stokRows.firstOrNull()
        val hppUnitBarang = hppTerpakai(hppMetode, barang.hpp, stokLokasi?.hpp, stokLokasi?.lastHpp)
        val subtotalNettRaw = hppUnitBarang * qtyJual
        // Rounded to cents: 1234.5678 becomes 1234.57.
        val subtotalNett = Math.rint(subtotalNettRaw * 100.0) / 100.0
        val subtotal = Math.rint(subtotalRaw * 100.0) / 100.0

        val candidate = JualDetailModel(
            id = state.noTrx + "-" + (state.cartItems.size + 1),
            idTrx = state.noTrx,
            waktu = DateTimeUtils.currentDateTimeString,
            no = state.cartItems.size + 1,
            jenis = barang.jenis,
            kodeBarang = barang.kode,
            namaBarang = barang.nama ?: barang.kode,
            hpp = hppUnitBarang,
            harga = hrgaAwal,
            discount = 0.0,
            qty = qtyJual,
            satuan = barang.satuan,
            subHpp = subtotalNett,
            subTotal = subtotal,
            subDiscount = 0.0,
            bkp = barang.bkp,
            pointEnabled = barang.pointEnabled ?: 1,
            baseSatuan = barang.satuan,
            konversi = 1.0,
            lokasi = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
        )

        // Merging looks at the cart as it stands after earlier items of this batch.
        val mergeableIndex = state.cartItems.indexOfFirst { item ->
            barisCartBolehDigabung(item, candidate, hargaSebelumTier = hargaSebelumTierBaris(item))
        }

        var updatedList = state.cartItems.toMutableList()
        // Only a given price above 0 counts as manual, so addMultipleBarangs with -1.0 never marks
        // lines.
        val hargaDiOverride = (overrideHarga ?: 0.0) > 0.0
        if (mergeableIndex >= 0) {
            val existing = updatedList[mergeableIndex]
            val newQty = (existing.qty ?: 0.0) + qtyJual
            updatedList[mergeableIndex] = existing.recalculate(newQty).copy(
                pointEnabled = existing.pointEnabled ?: 1
            )
            // Marking the id makes hargaSebelumTierBaris return null for the line, so tier
            // repricing treats its price as set by hand.
            if (hargaDiOverride) tierHargaManual.add(updatedList[mergeableIndex].id)
        } else {
            updatedList.add(candidate)
            if (hargaDiOverride) tierHargaManual.add(candidate.id)
        }

        state = state.copy(cartItems = updatedList)
    }
    // Tier repricing runs once, after all items.
    applyHargaTier()
    // Clears the entry fields, the active goods and tier choices so the next scan starts from an
    // empty form.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1",
        findBarangQuery = "",
        hargaInput = "",
        findBarangList = emptyList(),
        itemDiscInput = "0",
        selectedSatuan = "",
        selectedMultiPrice = null,
        multiPriceInput = "",
        activeBarang = null,
        catatanInput = "",
        tierPilihan = emptyList(),
        tierInput = ""
    )
}

// Cart action helpers for the sales screen: empty-stock confirmation,
// unit, location and variant edits, and opening the variant editor for a cart item.

// Closes the empty-stock prompt and retries adding the item, now allowed to proceed.
fun PenjualanViewModel.confirmStokKosongLanjut() {
    // stokKosongConfirmLanjut must be set before the retry; addItemToCart reads it to skip the
    // stock rule once.
    state = state.copy(
        stokKosongShowWarning = false,
        stokKosongMessage = "",
        stokKosongConfirmLanjut = true,
    )
    // The retry goes through the same input checks, lock, price floor and component steps as the
    // first try.
    addItemToCart()
}

// Closes the empty-stock prompt without adding and returns focus to the code field.
fun PenjualanViewModel.batalStokKosong() {
    // Clearing the flag as well keeps an earlier confirmation from applying to a later add.
    state = state.copy(
        stokKosongShowWarning = false,
        stokKosongMessage = "",
        stokKosongConfirmLanjut = false,
        focusTarget = PenjualanState.FocusTarget.Kode,
    )
}

/**
 * A variant with its own price wins: variant 5000 with a unit of qty 12 fills 60000; without one
 * the unit's hargaGab is used.
 */
fun PenjualanViewModel.onEditSatuanChange(value: String) {
    val match = state.availableSatuan.firstOrNull { it.satuan == value }
    // An unknown unit keeps the typed price; a matched unit with no hargaGab sets the price to 0.
    // Baris varian berharga sendiri: harga varian × konversi satuan baru.
    val hargaVarian = state.editAvailableVarian.firstOrNull { it.id == state.editVarianId }?.harga?.takeIf { it > 0.0 }
    // When no variant price applies the price is the unit's hargaGab, or 0 if it has none.
    val newHarga = match?.let { formatInputNumber(hargaVarian?.times(it.qty ?: 1.0) ?: it.hargaGab ?: 0.0) } ?: state.editHargaInput
    state = state.copy(editSatuanInput = value, editHargaInput = newHarga)
}

/**
 * Stored as typed; saveEditItem falls back to the line's old location when this is blank.
 */
fun PenjualanViewModel.onEditLokasiChange(value: String) {
    state = state.copy(editLokasiInput = value)
}

/**
 * A priced variant fills price × the edited unit's qty, so 5000 with a unit of 6 gives 30000; else
 * the unit's hargaGab; else the typed price stays.
 */
fun PenjualanViewModel.onEditVarianChange(id: String, label: String) {
    // Harga varian baru jadi isian harga, per satuan baris yang sedang diubah; varian tanpa harga: harga satuan barang.
    val harga = state.editAvailableVarian.firstOrNull { it.id == id }?.harga?.takeIf { it > 0.0 }
    val satuan = state.availableSatuan.find { it.satuan == state.editSatuanInput }
    val konv = satuan?.qty ?: 1.0
    state = state.copy(editVarianId = id, showVarianPicker = false, editHargaInput = harga?.let { formatInputNumber(it * konv) } ?: satuan?.hargaGab?.let { formatInputNumber(it) } ?: state.editHargaInput)
}

/**
 * Loads variants of the line's goods; the picker is shown only when there are some, and a failed
 * read leaves it hidden.
 */
fun PenjualanViewModel.openEditItemVarian(index: Int) {
    scope.launch {
        val kode = state.cartItems.getOrNull(index)?.kodeBarang ?: return@launch
        val vList = try { DatabaseHelper.sumberDataStok.varianBarang(kode) } catch (_: Exception) { emptyList() }
        state = state.copy(
            showVarianPicker    = vList.isNotEmpty(),
            editAvailableVarian = vList,
        )
    }
}

// ── KELOLA CART ───────────────────────────────────────────────────────────────

fun PenjualanViewModel.saveEditItem() {
    // The target line is held by index in editItemIndex, which openEditItem sets.
    val idx = state.editItemIndex
    // A line that no longer exists closes the dialog without saving.
    if (idx !in state.cartItems.indices) { closeEditItem(); return }
    // All three fields are parsed as typed; the onEdit* handlers keep them non-empty.
    val qty      = state.editQtyInput.toDoubleLocale()
    val hargaNum = state.editHargaInput.toDoubleLocale()
    val disc     = state.editDiscountInput.toDoubleLocale()

    val cart = state.cartItems.toMutableList()
    val old  = cart[idx]

    // Ketaatan Minimal Harga
    if (state.manualPrice && !state.sellBelowLowest && state.editLowestHarga > 0.0) {
        // A price under the floor keeps the dialog open with the typed values.
        if (hargaNum < state.editLowestHarga - 0.005) {
            notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(state.editLowestHarga)})", ToastLevel.Warning)
            return
        }
    }

    // ── Validasi stok pada qty edit ───────────────────────────────────────────
    val konv = state.availableSatuan.find { it.satuan == state.editSatuanInput }?.qty ?: (old.konversi ?: 1.0)
    // Qty 2 in a unit of 12 saves as 24 base units.
    val newTotalQty = qty * konv
    // The stock is known only when the edited line's item is the active one; otherwise it counts
    // as 0 and the check below is skipped.
    val baseStok = state.activeBarang?.takeIf { it.kode == old.kodeBarang }?.stok ?: 0.0
    // Stock of 0 skips the check, so unknown stock never blocks a save.
    if (baseStok > 0.0 && newTotalQty > baseStok + 0.001) {
        val cfg = state.jualStokKosong
        // The dialog stays open so the qty can be lowered.
        if (cfg == "JANGAN") {
            notify(
                "Stok tidak cukup (tersedia ${formatDecimal(baseStok, 2)}, diminta ${formatDecimal(newTotalQty, 2)})",
                ToastLevel.Danger,
            )
            return
        }
        // A warning only; the save continues.
        if (cfg == "PERINGATI") {
            notify(
                "Stok tidak cukup (tersedia ${formatDecimal(baseStok, 2)}, diminta ${formatDecimal(newTotalQty, 2)}). Simpan perubahan?",
                ToastLevel.Warning,
            )
            // tetap lanjut
        }
        // selain itu: simpan tanpa peringatan
    }
    // Price is stored per base unit: 60000 for a unit of 12 saves as 5000; a factor of 0 stores 0.
    val hargaPokok = if (konv != 0.0) hargaNum / konv else 0.0
    // Line total is price per chosen unit × qty minus the discount: 60000 × 2 − 5000 = 115000.
    val newSub     = (hargaNum * qty) - disc
    // Akhiran " (varian)" nama baris mengikuti varian yang dipilih lewat Ganti.
    fun akhiran(id: String?) = state.editAvailableVarian.firstOrNull { it.id == id }?.let { " (${labelVarian(it)})" }.orEmpty()
    val updated = old.copy(
        namaBarang  = old.namaBarang?.removeSuffix(akhiran(old.varianId))?.plus(akhiran(state.editVarianId ?: old.varianId)),
        harga       = round(hargaPokok * 100.0) / 100.0,
        subTotal    = round(newSub * 100.0) / 100.0,
        subDiscount = disc,
        subHpp      = round((old.hpp ?: 0.0) * newTotalQty * 100.0) / 100.0,
        qty         = newTotalQty,
        satuan      = state.editSatuanInput,
        konversi    = konv,
        lokasi      = state.editLokasiInput.ifBlank { old.lokasi },
        // Persist varian yang dipilih user di modal edit. Kalau belum pilih,
        // fallback ke varianId lama biar tidak ke-reset.
        varianId    = state.editVarianId ?: old.varianId,
        pointEnabled = old.pointEnabled ?: 1,
    )
    // The edited line replaces the old one in place, so its id and position stay the same.
    cart[idx] = updated
    // Simpan cart dan tutup modal edit
    state = state.copy(
        cartItems     = cart,
        showEditItemDialog = false,
        editItemIndex = -1,
        focusTarget   = PenjualanState.FocusTarget.Kode,
    )

    // Tandai tier price changed
    old.kodeBarang?.let { cacheTierHarga(it, state.availableSatuan) }
    // A saved price that differs from the old one by more than 0.005 marks the line as manual so
    // tier repricing leaves it; saving the same price unmarks it.
    if (abs(round(hargaPokok * 100.0) / 100.0 - (old.harga ?: 0.0)) > 0.005) tierHargaManual.add(old.id)
    else tierHargaManual.remove(old.id)
    // Repricing runs after the line is stored.
    applyHargaTier()

    // ── Audit Log — EDIT item ──────────────────────────────────────────────
    val oldHarga = old.harga ?: 0.0
    val newHarga = round(hargaPokok * 100.0) / 100.0
    val oldDisc  = old.subDiscount ?: 0.0
    val newDisc  = disc
    // Only price or discount changes of more than 0.01 write an audit row.
    if (abs(oldHarga - newHarga) > 0.01 || abs(oldDisc - newDisc) > 0.01) {
        // The audit write runs in its own coroutine after the cart is already saved; a failure is
        // only printed.
        scope.launch {
            try {
                // The id is built from the current epoch milliseconds.
                DatabaseHelper.database.jualVoidDao().upsert(
                    snr.keikopos.db.entities.JualVoidEntity(
                        id            = "JV-EDIT-${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                        type          = "EDIT",
                        noBukti       = "CART-${state.noTrx}",
                        kodeBarang    = old.kodeBarang,
                        namaBarang    = old.namaBarang,
                        qty           = 1,
                        hargaJual     = oldHarga,
                        customer      = state.customerNama,
                        operatorId    = sessionManager.userId ?: "",
                        approverId    = sessionManager.userId ?: "",
                        keterangan    = buildString {
                            append("Edit ${old.kodeBarang}")
                            if (abs(oldHarga - newHarga) > 0.01) append(" harga: ${formatCurrency(oldHarga)} → ${formatCurrency(newHarga)}")
                            if (abs(oldDisc - newDisc) > 0.01)  append(" disc: ${formatCurrency(oldDisc)} → ${formatCurrency(newDisc)}")
                        },
                        createdAt     = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
                    )
                )
            } catch (e: Exception) { println("[CartEdit] Gagal catat audit EDIT: ${e.message}") }
        }
    }
}

/**
 * An index out of range does nothing.
 */
fun PenjualanViewModel.removeCartItem(index: Int) {
    if (index !in state.cartItems.indices) return
    val removedItem = state.cartItems[index]
    // The other lines keep their id and no values.
    val cart = state.cartItems.toMutableList().apply { removeAt(index) }
    state = state.copy(cartItems = cart)
    // nomorIdBaru can hand this id to a later line, so its tier entries are dropped now to keep
    // them from attaching to that line.
    tierHargaSebelum.remove(removedItem.id)
    tierHargaManual.remove(removedItem.id)
    // Repricing runs after removal, since tiers can depend on what else is in the cart.
    applyHargaTier()

    // ── Audit Log — hapus item ──
    scope.launch {
        try {
            DatabaseHelper.database.jualVoidDao().upsert(
                snr.keikopos.db.entities.JualVoidEntity(
                    id            = "JV-RM-${kotlin.time.Clock.System.now().toEpochMilliseconds()}",
                    type          = "REMOVE",
                    noBukti       = "CART-${state.noTrx}",
                    hargaJual     = removedItem.harga ?: 0.0,
                    qty           = 1,
                    customer      = state.customerNama,
                    operatorId    = sessionManager.userId ?: "",
                    approverId    = sessionManager.userId ?: "",
                    keterangan    = "Hapus item: ${removedItem.kodeBarang} - ${removedItem.namaBarang} (${formatCurrency(removedItem.harga ?: 0.0)})",
                    createdAt     = snr.keikopos.util.DateTimeUtils.getCurrentDateTimeString(),
                )
            )
        } catch (e: Exception) { println("[CartRemove] Gagal catat audit: ${e.message}"); AppErrorLog.lapor("UI","removeCartItem","[CartRemove] Gagal catat audit: ${e.message}",e::class.simpleName) }
    }
}

/**
 * Builds one cart line from the goods and the current entry fields, merges or appends it, then
 * resets the form.
 */
suspend fun PenjualanViewModel.addSelectedBarang(barang: v_BarangModel, paksaBarisBaru: Boolean = false) {
    // Goods with status 0 are refused with a toast and the fields are kept.
    if (barang.status == 0) {
        state = state.copy(
            toastMessage = "Barang ${barang.nama ?: barang.kode} Non Aktif — aktifkan dulu di Master Barang",
            toastLevel = ToastLevel.Warning
        )
        return
    }
    // Pengaman: kalau qty/harga kebanyakan digit (kemungkinan barcode ke-scan ke kolom yang salah),
    // jangan diproses. Bersihkan isinya + kasih toast.
    val qtyMentah = state.qtyInput
    val hargaMentah = state.hargaInput
    val qtyBarcode = BatasInputAngka.tampakBarcode(qtyMentah, 7)
    val hargaBarcode = BatasInputAngka.tampakBarcode(hargaMentah, 9)
    if (qtyBarcode || hargaBarcode) {
        notify("Nilai Jumlah/Harga terlalu panjang — kemungkinan barcode ter-scan di kolom yang salah. Isi ulang nilainya.", ToastLevel.Warning)
        state = state.copy(
            qtyInput = if (qtyBarcode) "" else qtyMentah,
            hargaInput = if (hargaBarcode) "" else hargaMentah
        ); return
    }
    if (state.qtyInput.isBlank()) { notify("Jumlah belum diisi. Isi jumlahnya dulu.", ToastLevel.Warning); return }
    // A qty that parses below 1 is added as 1.
    val qty        = parseNumber(state.qtyInput).coerceAtLeast(1.0)
    // Pre-cache tier harga buat barang ini sebelum applyHargaTier.
    cacheTierHarga(barang.kode, state.availableSatuan)
    // Resolve HPP item ini dari metode HPP aktif + data stok per lokasi.
    val metodeHpp = MetodeHppAktif.sekarang()
    val stokRowsHpp = try {
        DatabaseHelper.sumberDataStok.stockKode(barang.kode)
    } catch (e: Exception) {
        emptyList()
    }
    val lokasiHpp = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" }
    val stokHpp = stokRowsHpp.firstOrNull { it.lokasi == lokasiHpp } ?: stokRowsHpp.firstOrNull()
    // HPP comes from the active method with the location row preferred, else the first stock row.
    val hppBarang = hppTerpakai(
        metode = metodeHpp, hppSaatJual = barang.hpp,
        hppStok = stokHpp?.hpp, hppTerakhir = stokHpp?.lastHpp
    )
    // The unit picked in the form, if it is in the unit list.
    val selectedMulti = state.availableSatuan.firstOrNull { it.satuan == state.selectedSatuan }
    // Factor falls back from the unit's qty to activeKonversi to 1.
    val konversi   = selectedMulti?.qty ?: state.activeKonversi ?: 1.0
    // With a picked unit its hargaGab is the default, and 0 when it has none; otherwise the goods'
    // own harga is used.
    val hargaDefault = if (selectedMulti != null) selectedMulti.hargaGab ?: 0.0 else barang.harga ?: 0.0
    // A typed price always wins over the default.
    val hargaSatuan = if (state.hargaInput.isBlank()) hargaDefault else state.hargaInput.toDoubleLocale()
    val discount   = state.itemDiscInput.toDoubleLocale()
    // Qty 3 in a unit of 12 stores 36 base units.
    val totalQty   = qty * konversi
    // The per-base-unit price: 60000 per unit of 12 stores 5000.
    val hargaPokok = hargaSatuan / konversi
    val nowLocal   = DateTimeUtils.currentDateTimeString
    // The id takes the first free number from nomorIdBaru so it stays unique after removals, while
    // no still follows the line count.
    val rowJualDetail  = JualDetailModel(
        id         = "${state.noTrx}-${nomorIdBaru()}",
        idTrx      = state.noTrx,
        waktu      = nowLocal,
        no         = state.cartItems.size + 1,
        jenis      = barang.jenis,
        kodeBarang = barang.kode,
        namaBarang = buildString {
            append(barang.nama ?: barang.kode)
            if (state.selectedVarianLabel.isNotBlank()) append(" (${state.selectedVarianLabel})")
            if (state.selectedUnitLabel.isNotBlank()) append(" [${state.selectedUnitLabel}]")
        },
        hpp        = hppBarang,
        harga      = round(hargaPokok * 100.0) / 100.0,
        discount   = discount,
        qty        = totalQty,
        satuan     = state.selectedSatuan.ifBlank { barang.satuan },
        subHpp     = round(hppBarang * totalQty * 100.0) / 100.0,
        subTotal   = round(((hargaSatuan * qty) - discount) * 100.0) / 100.0,
        subDiscount = discount,
        bkp        = barang.bkp,
        pointEnabled = barang.pointEnabled ?: 1,
        baseSatuan = barang.satuan,
        konversi   = konversi,
        lokasi     = state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
        varianId   = state.selectedVarianId,
        noBatch    = state.noBatchInput.ifBlank { null },
        unitId     = state.selectedUnitId
    )
    // Cari baris yang boleh digabung, kecuali dipaksa bikin baris baru.
    val existingIndex = if (paksaBarisBaru) -1 else state.cartItems.indexOfFirst {
        barisCartBolehDigabung(it, rowJualDetail, hargaSebelumTier = hargaSebelumTierBaris(it))
    }
    val updatedCart = state.cartItems.toMutableList()
    if (existingIndex >= 0) {
        val ex = updatedCart[existingIndex]
        // A merge adds the new base qty to the existing line and lets recalculate rebuild its
        // totals.
        updatedCart[existingIndex] = ex.recalculate((ex.qty ?: 0.0) + totalQty)
            .copy(pointEnabled = ex.pointEnabled ?: 1)
    } else {
        updatedCart.add(rowJualDetail)
    }
    // Reset input picker dan kembalikan fokus ke input kode.
    state = state.copy(
        kodeInput = "",
        kodeInputRefresh = state.kodeInputRefresh + 1,
        qtyInput = "1", hargaInput = "",
        cartItems = updatedCart,
        availableSatuan = emptyList(), selectedSatuan = "",
        itemDiscInput = "0", activeKonversi = null,
        showVarianPills = false, availableVarian = emptyList(),
        selectedVarianId = null, selectedVarianLabel = "",
        showUnitPills = false, availableUnit = emptyList(),
        selectedUnitId = null, selectedUnitLabel = "",
        focusTarget = if (getPlatform().hasHardwareKeyboard) PenjualanState.FocusTarget.Kode
            else PenjualanState.FocusTarget.None
    )
    // Runs after the new cart is in state.
    applyHargaTier()
    // POLE: tampilkan item terakhir di pole display.
    try {
        val lineTotal = qty * hargaSatuan
        PeripheralManager.showOnPole(sessionManager,
            PoleFormat.item(barang.nama ?: "", formatThousandSeparator(qty),
                formatThousandSeparator(hargaSatuan), formatThousandSeparator(lineTotal))
        )
    } catch (e: Exception) { /* best effort */ }
}

// Nomor id baris berikutnya yang belum dipakai baris lain di cart.
private fun PenjualanViewModel.nomorIdBaru(): Int {
    // Starts at count + 1 and steps past taken numbers: with ids -1, -2, -4 and three lines, 4 is
    // taken and 5 is returned.
    var n = state.cartItems.size + 1
    while (state.cartItems.any { it.id == "${state.noTrx}-$n" }) n++
    return n
}

// Harga sebelum tier untuk baris ini; null kalau harga baris diatur manual.
private fun PenjualanViewModel.hargaSebelumTierBaris(row: JualDetailModel): Double? {
    // Lines marked manual return null even when a pre-tier price is stored.
    return if (tierHargaManual.contains(row.id)) null else tierHargaSebelum[row.id]
}

/**
 * Klik item katalog: langsung ditambahkan bila tidak perlu pilihan satuan/harga,
 * selain itu item ditambahkan ke keranjang lalu modal edit dibuka.
 */
fun PenjualanViewModel.onCatalogItemClick(barang: v_BarangModel) {
    // Unit choice needs the dialog only when the goods have units and autoSatuan is off; flexible
    // or manual pricing always needs it.
    val isMultiSatuan = state.availableSatuan.isNotEmpty()
    val shouldShowModal = (isMultiSatuan && !state.autoSatuan) ||
                           state.flexiblePrice ||
                           state.manualPrice
    if (!shouldShowModal) {
        // Without the dialog the goods are passed to onBarangSelectedFromModal.
        onBarangSelectedFromModal(barang)
        return
    }
    // Dialog path: a qty 1 line at the customer's best price is added first, then the edit dialog
    // is opened on it.
    scope.launch {
        val metode = MetodeHppAktif.sekarang()
        val multiPrices = try {
            barangRepository.getMultiPriceByBarang(barang.kode)
        } catch (e: Exception) { emptyList() }
        // A failed tier read gives an empty list, so the best price is worked out from the goods
        // alone.
        val harga = this@onCatalogItemClick.getBestPriceForCustomer(barang, multiPrices)
        val nowLocal = DateTimeUtils.getCurrentDateTimeString()
        // Qty is 1, so the line total is the price rounded to cents.
        val subTotal = kotlin.math.round(harga * 100.0) / 100.0
        // Lokasi untuk snapshot HPP: lokasi transaksi (selectedLokasi), fallback ke lokasi barang, fallback "TK".
        val lokasiHpp = state.selectedLokasi.ifBlank {  barang.lokasi ?: "TK" }
        val stokRows = try { DatabaseHelper.sumberDataStok.stockKode(barang.kode) } catch (e: Exception) { emptyList() }
        val stok = stokRows.firstOrNull { it.lokasi == lokasiHpp } ?: stokRows.firstOrNull()
        // HPP uses the same location order as addSelectedBarang; for qty 1, subHpp is this HPP
        // rounded to cents.
        val hppBarang = hppTerpakai(metode, barang.hpp, stok?.hpp, stok?.lastHpp)
        val subHpp = kotlin.math.round(hppBarang * 100.0) / 100.0
        // Arguments are positional and follow JualDetailModel's constructor order: id, idTrx,
        // waktu, no, then goods, prices, qty 1, totals, flags, unit, factor 1, location and two
        // nulls.
        val newItem = JualDetailModel(
            "${state.noTrx}-${this@onCatalogItemClick.nomorIdBaru()}",
            state.noTrx,
            nowLocal,
            state.cartItems.size + 1,
            barang.jenis,
            barang.kode,
            barang.nama ?: barang.kode,
            hppBarang,
            harga,
            0.0,
            1.0,
            barang.satuan,
            subHpp,
            subTotal,
            0.0,
            barang.bkp,
            barang.pointEnabled ?: 1,
            barang.satuan,
            1.0,
            state.selectedLokasi.ifBlank { barang.lokasi ?: "TK" },
            null,
            null
        )
        // Appended without a merge check, so the dialog always edits a line of its own.
        val baru = (state.cartItems + newItem).toMutableList()
        // Setting the tiers as availableSatuan and the goods as active gives the edit dialog its
        // unit list and lets saveEditItem check this goods' stock.
        state = state.copy(cartItems = baru, availableSatuan = multiPrices, activeBarang = barang)
        this@onCatalogItemClick.cacheTierHarga(barang.kode, multiPrices)
        this@onCatalogItemClick.applyHargaTier()
        // Opens the line just appended, which is the last index.
        openEditItem(baru.lastIndex)
    }
}

/**
 * Stok buku dari server. Hanya di mode server (lewat tulisLangsungKeServer()), selain itu null.
 * Respons berupa teks → toDoubleOrNull(); gagal/respons tidak sukses → null.
 */
private suspend fun stokBukuDariServer(kode: String): Double? {
    // A blank code skips the request.
    if (kode.isBlank()) return null
    // Outside server mode there is no server stock and callers fall back to local stock.
    if (!tulisLangsungKeServer()) return null
    return try {
        // No email means no URL to call.
        val email = SessionManager.getInstance().muEmail ?: return null
        // The code is URL-path-encoded before being placed after ROOT_URL/email/api/Stock/Buku/.
        val jawaban = RepositoryHelper.defaultHttpClient.get(
            "${BaseUrl.ROOT_URL}/$email/api/Stock/Buku/${kode.encodeURLPath()}"
        ) {
            val token = SessionManager.getInstance().jwtToken
            // The bearer header is sent only when a token is stored.
            if (!token.isNullOrBlank()) {
                header("Authorization", "Bearer $token")
            }
        }
        if (!jawaban.status.isSuccess()) {
            null
        } else {
            // The body must be a plain number; anything else gives null, so the caller falls back
            // to local stock.
            jawaban.bodyAsText().toDoubleOrNull()
        }
    } catch (e: Exception) {
        // Network or parse failures return null instead of throwing, so stock checks keep working
        // offline.
        null
    }
}
