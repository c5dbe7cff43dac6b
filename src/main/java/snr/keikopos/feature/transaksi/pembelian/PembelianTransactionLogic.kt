/*
 * Extension functions on PembelianViewModel that run the purchase-note screen: loading the history
 * list, saving the cart as a note, loading a saved note back into the form, and gating edits,
 * deletes and restores. Every step works on the immutable `state` by assigning a new copy, and
 * most repository work runs in coroutines on `scope`. Saving has two stages: `saveTransaction`
 * checks codes asynchronously, then `simpanSetelahKodeValid` builds the head, details and payload
 * and hands them to `prosesSimpanNota`. `applyHistory` sets `noTrxAsal` and reverses the
 * acquisition-cost share in HPP, and the save path depends on both. `denganSupplierTransaksi`
 * turns the payload's item updates into updates that carry the note's supplier.
 */
package snr.keikopos.feature.transaksi.pembelian

import kotlin.time.Clock
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.toModel
import snr.keikopos.models.dipotongDiluarForm
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.polaLikeKata
import snr.keikopos.util.resolveDateRange
import snr.keikopos.global.ToastLevel

/**
 * Returns at once; the loading itself runs in a coroutine on `scope`.
 */
fun PembelianViewModel.loadHistory() {
        scope.launch {
            internalLoadHistory()
        }
    }

    private suspend fun PembelianViewModel.internalLoadHistory() {
        // `isHistoryLoading` is turned on first and switched off on each exit path: a null result,
        // success, or an exception.
        state = state.copy(isHistoryLoading = true)
        try {
            val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
            var effectiveStart = today.toString(); var effectiveEnd = "$today 23:59:59"
            val rentang = resolveDateRange(
                filter = mapLabelToDateFilter(state.historyDateFilter),
                hariIni = today,
                startDateInput = state.historyStartDate,
                endDateInput = state.historyEndDate,
            )
            // The range comes from `resolveDateRange`, using the mapped filter label, today's date
            // and the manual start/end inputs, and is passed to the repository as strings.
            effectiveStart = rentang.from
            effectiveEnd = rentang.to

            val result = localBeliRepository.getRecentPurchases(
                page = state.currentPage,
                pageSize = state.historyPageSize,
                searchQuery = if (state.searchTerm.isNotBlank()) polaLikeKata(state.searchTerm) else "",
                startDate = effectiveStart,
                endDate = effectiveEnd,
                tampilkanSemua = state.tampilkanYangDihapus,
            )

            // A null page is not an error; the loading flag is cleared and the previous
            // `historyResult` stays on screen.
            if (result == null) {
                state = state.copy(isHistoryLoading = false)
                return
            }

            // If the database cannot be reached, `beliDao` becomes null and every item below ends
            // up with a null `noTrx`.
            val beliDao = try {
                DatabaseHelper.database.beliDao()
            } catch (e: Exception) {
                null
            }
            // Nota yang tidak ada (atau sudah terhapus) di DB lokal mendapat noTrx null.
            val updatedItems = result.items?.map { item ->
                val nomor = item.noTrx
                // A number is kept only when a local head with the same id exists and `isDeleted
                // == 0`. For example, a row "B1" whose local head is marked deleted leaves with
                // `noTrx` null.
                val matchingDoc = if (nomor != null) {
                    beliDao?.selectHeadByNoTrx(nomor)
                        ?.takeIf { it.isDeleted == 0 && it.id == item.noTrx }
                } else {
                    null
                }

                item.copy(noTrx = matchingDoc?.id)
            }?.sortedByDescending { it.tanggal }

            // A null item list becomes an empty list, so the sums below work on zero rows instead
            // of failing.
            val finalResult = result.copy(data = updatedItems.orEmpty())
            state = state.copy(historyResult = finalResult, isHistoryLoading = false)
            // Totals skip deleted rows and use the reconciled list. Two active notes paid 100+50
            // and 20+0 give a `bayarSum` of 170.
            val activeItems = finalResult.items.orEmpty().filter { !it.isDeleted }
            state = state.copy(
                totalSum = activeItems.sumOf { ringkasanNotaBeli(it).totalNetto },
                bayarSum = activeItems.sumOf { (it.tunai ?: 0.0) + (it.nonTunai ?: 0.0) },
                sisaSum = activeItems.sumOf { it.sisa ?: 0.0 },
            )
        } catch (e: Exception) {
            // Any failure, including one from the repository, ends loading and shows the exception
            // message in a danger toast.
            state = state.copy(isHistoryLoading = false, toastMessage = "Gagal memuat riwayat: ${e.message}", toastLevel = ToastLevel.Danger)
        }
    }

    /**
     * Three guards return with no message: already saving, empty cart, or a code check already
     * running.
     */
    fun PembelianViewModel.saveTransaction() {
        if (state.isSaving) return
        if (state.cartItems.isEmpty()) return
        if (state.isMenyiapkanSimpan) return
        // Items whose code is in `ocrUnmatchedKodes` block the save until they are edited or
        // removed.
        if (state.cartItems.any { it.kodeBarang in state.ocrUnmatchedKodes }) {
            state = state.copy(
                toastMessage = "Masih ada barang yang belum sesuai database (merah). Edit atau hapus terlebih dahulu.",
                toastLevel = ToastLevel.Danger,
            )
            return
        }
        val noTrxAsal = state.noTrxAsal.trim()
        val noTrxSekarang = state.beliHead.noTrx.orEmpty().trim()
        // A non-empty `noTrxAsal` means a saved note was loaded by `applyHistory`. Changing its
        // number, such as "A" to "B", is refused because id and detail ids come from that number.
        if (noTrxAsal.isNotEmpty() && noTrxSekarang != noTrxAsal) {
            state = state.copy(
                toastMessage = "Nomor nota tidak bisa diubah saat mengedit ($noTrxAsal → $noTrxSekarang). " +
                    "Kembalikan nomornya, atau hapus nota ini lalu input ulang dengan nomor yang benar.",
                toastLevel = ToastLevel.Danger,
            )
            return
        }
        // 🛡️ Cek cepat: blokir kalau ada kode yang tidak ada di Master Barang.
        val kodeDiperiksa = state.cartItems.mapNotNull { it.kodeBarang }.filter { it.isNotBlank() }.distinct()
        // This path saves synchronously, without setting `isMenyiapkanSimpan`.
        if (kodeDiperiksa.isEmpty()) { simpanSetelahKodeValid(); return }
        // The flag blocks repeat calls while the lookups run and is cleared before either outcome
        // below.
        state = state.copy(isMenyiapkanSimpan = true)
        scope.launch {
            // If a single lookup throws, that code counts as unknown. If the whole check throws,
            // the result is empty and the save goes ahead.
            val kodeTidakDikenal = try {
                kodeDiperiksa.filter { kode ->
                    runCatching { barangRepository.getBarangByKode(kode) }.getOrNull() == null
                }
            } catch (e: Exception) {
                println("[Beli] cek kode barang gagal: ${e.message}")
                emptyList()
            }
            state = state.copy(isMenyiapkanSimpan = false)
            if (kodeTidakDikenal.isNotEmpty()) {
                // Five unknown codes show the first three followed by " (+2 lagi)".
                state = state.copy(
                    toastMessage = "Tidak bisa disimpan — kode barang tidak terdaftar di Master Barang: " +
                        kodeTidakDikenal.take(3).joinToString(", ") +
                        (if (kodeTidakDikenal.size > 3) " (+${kodeTidakDikenal.size - 3} lagi)" else "") +
                        ". Periksa kolom kode pada file import atau ketik ulang kodenya.",
                    toastLevel = ToastLevel.Danger,
                )
                return@launch
            }
            simpanSetelahKodeValid()
        }
    }

    /**
     * The checks are repeated because state may have changed during the asynchronous code lookup.
     */
    private fun PembelianViewModel.simpanSetelahKodeValid() {
        if (state.isSaving) return
        if (state.cartItems.isEmpty()) return
        if (state.cartItems.any { it.kodeBarang in state.ocrUnmatchedKodes }) {
            state = state.copy(toastMessage = "Masih ada barang yang belum sesuai database (merah). Edit atau hapus terlebih dahulu.", toastLevel = ToastLevel.Danger); return
        }
        // For supplier "000" with an outstanding balance, the note is made fully cash and this
        // call stops without saving; the user has to save again.
        if (state.beliHead.supplier == "000" && state.sisa > 0) {
            state = state.copy(
                beliHead = state.beliHead.copy(tunai = state.totalBayar, nonTunai = 0.0),
                toastMessage = "Supplier UMUM tidak bisa hutang. Nota dijadikan tunai penuh — pilih supplier dulu kalau memang mau hutang.",
                toastLevel = ToastLevel.Warning,
            )
            return
        }

        // `isSaving` is set before the email check so that repeat calls return early; a missing
        // email clears it again.
        state = state.copy(isSaving = true)
        val muEmail = sessionManager.muEmail
        if (muEmail.isNullOrBlank()) {
            state = state.copy(isSaving = false, toastMessage = "Email belum tersedia. Silakan login ulang.", toastLevel = ToastLevel.Danger); return
        }

        val nowDateTime = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
        val nowDate = nowDateTime.date
        val nowStr = DateTimeUtils.getCurrentDateTimeString()
        // A null number becomes an empty id, which also prefixes every detail id.
        val trxId = state.beliHead.noTrx ?: ""

        // Tanggal nota: tanggal yang diinput user + jam sekarang.
        val tglHp = tanggalNotaDenganJam(state.inputTanggal, nowDate.toString(), nowStr.substringAfter(' ', ""))

        val safeDays = state.inputJatuhTempoDays
        // Jatuh tempo: kalau nota LUNAS (sisa 0), jatuh tempo = tanggal nota.
        // Kalau masih ada sisa, dihitung dari tanggal nota + jumlah hari.
        val calculatedJTempo = if (state.sisa > 0.0) jTempoDariTanggalNota(tglHp, safeDays, nowDate) else tglHp.take(10)

        // Jaga konsistensi split pembayaran terhadap total bayar.
        val inputTunai = (state.beliHead.tunai ?: 0.0).coerceAtLeast(0.0)
        val inputNonTunai = (state.beliHead.nonTunai ?: 0.0).coerceAtLeast(0.0)
        val totalBayar = state.totalBayar.coerceAtLeast(0.0)
        // A tolerance of 0.005 absorbs floating-point rounding. With a total of 1000, tunai 600
        // and nonTunai 500, the split exceeds the total, so it becomes 0/1000 for "non_tunai" or
        // "bg" and 1000/0 otherwise. An underpayment is kept as entered.
        val (finalTunai, finalNonTunai) = if (inputTunai + inputNonTunai <= totalBayar + 0.005) {
            // Angka split tidak melebihi total bayar → dipakai apa adanya.
            inputTunai to inputNonTunai
        } else if (state.metodeBayar == "non_tunai" || state.metodeBayar == "bg") {
            0.0 to totalBayar
        } else {
            totalBayar to 0.0
        }
        // A zero or negative cost becomes 0. The debt part is clamped to [0, cost], so a cost of
        // 50,000 with a debt of 70,000 stores 50,000.
        val biayaPerolehanFinal = state.inputBiayaPerolehan.takeIf { it > 0 } ?: 0.0
        val biayaPerolehanHutangFinal = if (biayaPerolehanFinal <= 0.0) 0.0 else state.inputBiayaPerolehanHutang.coerceIn(0.0, biayaPerolehanFinal)
        // Kalau biaya perolehan 0, paksa tipe kembali ke CASH & kosongkan FK ekspedisi.
        val effectiveTipeBiayaPerolehan = if (biayaPerolehanFinal <= 0.0) "CASH" else state.inputTipeBiayaPerolehan
        val effectiveExpedisiId = if (biayaPerolehanFinal > 0) state.selectedExpedisiId else null

        // The head id equals its number. `sisa` and `sisaDp` both take the current balance, and
        // `isHutangLunas` is true once that balance is 0 or less.
        val finalHead = state.beliHead.copy(
            id = trxId,
            tanggal = tglHp,
            jTempo = calculatedJTempo,
            lokasi = state.selectedLokasi.ifBlank { state.beliHead.lokasi },
            total = state.subtotalAll,
            discount = state.discountAll,
            tunai = finalTunai,
            nonTunai = finalNonTunai,
            sisa = state.sisa,
            sisaDp = state.sisa,
            isHutangLunas = state.sisa <= 0,
            dpp = state.dpp,
            ppnRate = state.ppnRate,
            ppnAmount = state.ppnAmount,
            grandTotal = state.totalBayar,
            noDo = state.inputNoDo.takeIf { it.isNotBlank() },
            biayaPerolehan = biayaPerolehanFinal,
            biayaPerolehanHutang = biayaPerolehanHutangFinal,
            tipeBiayaPerolehan = effectiveTipeBiayaPerolehan,
            expedisiId = effectiveExpedisiId,
            metodeBayar = state.metodeBayar,
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bankBG = state.bankBG,
            tipePpn = state.inputTipePpn
        )

        val biayaPerolehan = biayaPerolehanFinal
        // Nilai barang per baris (hpp × qty) sebagai dasar alokasi biaya perolehan.
        val itemsWithNilai = state.cartItems.mapIndexed { index, item -> index to (item.hpp ?: 0.0) * (item.qty ?: 0.0) }
        // The allocation is keyed by cart position; a position missing from the map gets 0 below.
        val alokasiMap = hitungAlokasiBiayaPerolehan(itemsWithNilai, biayaPerolehan)
        val enrichedDetails = state.cartItems.mapIndexed { index, item ->
            val alokasiBiayaPerolehan = alokasiMap[index] ?: 0.0
            // The stored HPP includes the line's cost share. `applyHistory` removes it by
            // subtracting `biayaPerolehan / qty`, so both sides must stay consistent.
            val hppFinal = hitungHppDenganBiayaPerolehan(item.hpp ?: 0.0, alokasiBiayaPerolehan, item.qty ?: 0.0)
            // Detail ids take the form "<trxId>-<idx>", so an empty trxId gives ids like "-1".
            item.copy(
                idTrx = "${trxId}-${item.idx}",
                noTrx = trxId,
                biayaPerolehan = alokasiBiayaPerolehan,
                hpp = hppFinal,
            )
        }

        // Each pending-update list is sent only when non-empty; otherwise it is null.
        val finalPayload = PembelianPayload(
            head = finalHead,
            details = enrichedDetails,
            barangUpdates = state.pendingBarangUpdates.takeIf { it.isNotEmpty() },
            barangMultiPriceUpdates = state.pendingBarangMultiPriceUpdates.takeIf { it.isNotEmpty() },
            customerMultiPriceUpdates = state.pendingBarangHargaCustomerUpdates.map { it.toModel() }.takeIf { it.isNotEmpty() },
        )

        // Persistence continues in `prosesSimpanNota`, which receives the finished head, payload,
        // note date, id and email.
        scope.launch {
            prosesSimpanNota(finalHead, finalPayload, tglHp, trxId, muEmail)
        }
    }
    /**
     * Details are cached in `historyDetails` under the item's id, or its number if the id is
     * blank. A failed load also caches an empty list and shows an error instead of the "no items"
     * warning.
     */
    fun PembelianViewModel.openDetail(item: BeliHeadModel) {
        scope.launch {
            var loadFailed = false
            val details = try {
                localBeliRepository.getBeliDetails(item.noTrx.orEmpty())
            } catch (e: Exception) {
                loadFailed = true
                state = state.copy(toastMessage = "Gagal memuat detail nota: ${e.message}", toastLevel = ToastLevel.Danger)
                null
            }
            val detailId = item.id.ifBlank { item.noTrx.orEmpty() }
            state = state.copy(
                historyDetails = state.historyDetails + (detailId to details.orEmpty()),
            )
            if (!loadFailed && details.isNullOrEmpty()) {
                state = state.copy(
                    toastMessage = "Nota ${item.noTrx.orEmpty()} tidak punya item",
                    toastLevel = ToastLevel.Warning,
                )
            }
        }
    }

    fun PembelianViewModel.closeDetail() {
        // Only the selection is cleared; the `historyDetails` cache is kept.
        state = state.copy(selectedDetail = null)
    }

    fun PembelianViewModel.editHistory(item: BeliHeadModel) {
        // Without permission, the load is stored by `checkAuthorization` rather than run.
        checkAuthorization {
            scope.launch {
                applyHistory(item)
            }
        }
    }

    /**
     * Loads a saved note and its details into the editing form, replacing the cart.
     */
    suspend fun PembelianViewModel.applyHistory(item: BeliHeadModel) {
        state = state.copy(isLoading = true)

        try {
            // Failures here are rethrown to the outer catch, which clears `isLoading` and shows a
            // toast.
            val details = try {
                localBeliRepository.getBeliDetails(item.noTrx.orEmpty())
            } catch (e: Exception) {
                throw e
            }

            val noTrxNota = item.noTrx.orEmpty()
            // Fallback no_do hanya dipakai kalau no_do unik (cegah SN nota lain dengan nomor yang sama ikut tertarik).
            val noDoUnik = item.noDo?.takeIf { it.isNotBlank() }?.let { nd ->
                try {
                    // The DO fallback is allowed only when at most one note uses that DO number;
                    // if two notes share it, the fallback is off.
                    if (DatabaseHelper.database.beliDao().countByNoDo(nd) <= 1) nd else null
                } catch (e: Exception) {
                    null
                }
            }

            // Units are keyed by position in `details`, which stays aligned with `cartItems`
            // because the mappings below keep order.
            val units = mutableMapOf<Int, List<BarangUnitEntity>>()
            try {
                val dao = DatabaseHelper.database.barangUnitDao()
                details.forEachIndexed { index, detail ->
                    val kode = detail.kodeBarang ?: return@forEachIndexed
                    // Cocokkan unit via no_trx_beli + kode; kalau kosong, fallback via no_do.
                    var foundUnits = dao.selectByNoTrxBeliAndKode(noTrxNota, kode)
                        .filter { it.isDeleted == 0 }
                    // The DO fallback is used only when the lookup by note number finds no live
                    // units for this code.
                    if (foundUnits.isEmpty() && noDoUnik != null) {
                        foundUnits = dao.selectByNoDo(noDoUnik).filter { it.isDeleted == 0 && it.kodeBarang == kode }
                    }
                    if (foundUnits.isNotEmpty()) {
                        units[index] = foundUnits
                    }
                }
            } catch (e: Exception) {
                // A failed unit load does not stop the edit; any units found before the failure
                // are kept.
                println("[applyHistory] Failed to load units: ${e.message}")
                AppErrorLog.lapor("UI", "applyHistory", "[applyHistory] Failed to load units: ${e.message}", e::class.simpleName)
            }

            // Only the NETTO_LEGACY convention is rewritten to gross subtotals through
            // `subTotalBrutoBeli`; other conventions pass through unchanged.
            val konvensiNyanyung = konvensiSubTotalBeli(details)
            val detailsNormal = if (konvensiNyanyung == KonvensiSubTotalBeli.NETTO_LEGACY) {
                details.map { item ->
                    item.copy(
                        subTotal = subTotalBrutoBeli(item, konvensiNyanyung),
                    )
                }
            } else {
                details
            }
            // HPP baris tersimpan sudah memuat bagian biaya perolehan (ongkir); dikembalikan ke HPP
            // beli karena simpan membagi ongkir nota ke baris lagi.
            val detailsBeli = detailsNormal.map { d ->
                val qty = d.qty ?: 0.0
                // HPP 10,500 with a cost share of 5,000 over qty 10 returns 10,000. Rows with qty
                // 0 are left as they are.
                if (qty > 0.0) d.copy(hpp = (d.hpp ?: 0.0) - (d.biayaPerolehan ?: 0.0) / qty) else d
            }

            // Only the text before " - " is kept, so "X - Y" becomes "X".
            val bankClean = item.bank?.substringBefore(" - ")?.trim()

            // 🛡️ Matikan auto-save temp selama state berisi nota lama.
            tempAutoSaveSuppressed = true
            // Hapus snapshot temp di coroutine terpisah.
            scope.launch {
                // Suppression is set before this launch so that auto-save cannot store the loaded
                // old note as the temp snapshot.
                deleteTempSnapshot()
            }
            // Setting `noTrxAsal` turns on the number lock in `saveTransaction`. Pending item
            // updates are cleared, and due-date days fall back to 0 when `selisihHari` returns
            // null.
            state = state.copy(
                showList = false,
                beliHead = item.copy(bank = bankClean),
                dipotongDiluarForm = item.dipotongDiluarForm(),
                selectedLokasi = item.lokasi ?: detailsBeli.firstNotNullOfOrNull { it.lokasi } ?: state.selectedLokasi,
                cartItems = detailsBeli,
                cartUnits = units,
                pendingBarangUpdates = emptyList(),
                isLoading = false,
                noTrxAsal = item.noTrx ?: "",
                inputNoDo = item.noDo.orEmpty(),
                inputTanggal = item.tanggal?.take(10) ?: "",
                inputBiayaPerolehan = item.biayaPerolehan ?: 0.0,
                inputBiayaPerolehanHutang = item.biayaPerolehanHutang ?: 0.0,
                inputTipeBiayaPerolehan = tipeBiayaPerolehanDipulihkan(item.tipeBiayaPerolehan, item.expedisiId, item.biayaPerolehanHutang ?: 0.0),
                selectedExpedisiId = item.expedisiId,
                inputTipePpn = item.tipePpn ?: "EXCLUDED",
                metodeBayar = item.metodeBayar ?: state.metodeBayar,
                inputJatuhTempoDays = selisihHari(item.tanggal ?: "", item.jTempo ?: "") ?: 0,
                inputJatuhTempo = item.jTempo?.take(10) ?: "",
            )
        } catch (e: Exception) {
            // On failure the form is left unchanged apart from the loading flag and the toast.
            state = state.copy(
                isLoading = false,
                toastMessage = "Gagal memuat transaksi: ${e.message}",
                toastLevel = ToastLevel.Danger,
            )
        }
    }

    /**
     * `isSaving` is set only after authorization passes, before `prosesHapusHistory` runs.
     */
    fun PembelianViewModel.deleteHistory(item: BeliHeadModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                prosesHapusHistory(item)
            }
        }
    }

    /**
     * Same flow as delete, handled by `prosesBatalHapus`.
     */
    fun PembelianViewModel.undeleteHistory(item: BeliHeadModel) {
        checkAuthorization {
            state = state.copy(isSaving = true)
            scope.launch {
                prosesBatalHapus(item)
            }
        }
    }

    /**
     * With the "Editing" permission, the action runs at once on the caller's thread. Otherwise it
     * is stored in `pendingAuthAction` and an auth dialog opens.
     */
    fun PembelianViewModel.checkAuthorization(action: () -> Unit) {
        val userLevel = sessionManager.currentHakAkses
        // Izin dicek dari bundel hak_akses (Editing) — bukan string level-nya.
        if (userLevel != null && userLevel.hasPermission("Editing")) {
            action()
        } else {
            pendingAuthAction = action
            scope.launch {
                // The candidate approvers are built from the active users and every access bundle.
                val allUsers = userRepository.getActiveUsers()
                val allHakAkses = hakAksesRepository.getAllHakAkses()
                // Siapa saja yang BOLEH edit = user level yang hak_akses-nya Editing.
                val levelBoleh = allHakAkses.filter { it.toEntity().hasPermission("Editing") }.map { it.level }
                // A user with a null level is compared as "", so that user is listed only if a
                // bundle with an empty level has Editing.
                val customers = allUsers.filter { (it.level ?: "") in levelBoleh }
                // The dialog always opens with no user selected, an empty password and no error.
                // Each user is rebuilt as a `UserEntity` with 0 as its last field.
                state = state.copy(
                    authState = state.authState.copy(
                        isAuthVisible = true,
                        selectedAuthUser = null,
                        authPasswordInput = "",
                        authUsers = customers.map { c ->
                            UserEntity(c.id, c.userId, c.userName, c.password, c.level.orEmpty(), c.rowVersion, c.isDeleted, 0)
                        },
                        authErrorMessage = null
                    )
                )
            }
        }
    }

/**
 * Menyusun daftar update barang dengan supplier nota ini untuk setiap kode barang di detail.
 * Supplier kosong atau UMUM ("000") tidak mengubah daftar update yang ada.
 */
suspend fun PembelianViewModel.denganSupplierTransaksi(
    supplier: String?,
    payload: PembelianPayload,
): List<BarangModel>? {
    // A null, blank or "000" supplier returns the original updates unchanged, which may be null.
    val kodeSupplier = supplier?.takeIf { it.isNotBlank() && it != "000" } ?: return payload.barangUpdates
    val pending = payload.barangUpdates.orEmpty()
    // If two pending entries share a code, `associateBy` keeps the last one.
    val petaPending = pending.associateBy { it.kode }
    // Every built update gets the same `rowVersion` (epoch milliseconds) and the same `updatedAt`.
    val versi = Clock.System.now().toEpochMilliseconds()
    val sekarang = DateTimeUtils.getCurrentDateTimeString()
    // For each cart code, the pending entry is reused with the supplier set, or the item is read
    // from `barangDao`; codes found in neither are dropped.
    val dariCart = payload.details.mapNotNull { it.kodeBarang?.takeIf { k -> k.isNotBlank() } }.distinct()
        .mapNotNull { kode ->
            petaPending[kode]?.copy(supplier = kodeSupplier, updatedAt = sekarang, rowVersion = versi)
                ?: DatabaseHelper.database.barangDao().selectByKode(kode)?.toModel()?.copy(
                    supplier = kodeSupplier, updatedAt = sekarang, rowVersion = versi,
                )
        }
    // Cart-derived entries come first, so `distinctBy` keeps the version with the supplier.
    // Pending entries for codes not in the cart stay as they were.
    val hasil = (dariCart + pending).distinctBy { it.kode }
    // If nothing was built, the original updates are returned instead of an empty list.
    return if (hasil.isEmpty()) payload.barangUpdates else hasil
}
