package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.shared.penjualan.MetodeBayarNota
import snr.keikopos.util.DateTimeUtils

class ReturJualViewModel(
    private val scope: CoroutineScope,
) {

    fun saveTransaction() {
        // A validation message stops the save before isLoading is set, so a rejected save never
        // leaves the screen in the loading state.
        state.pesanValidasiSimpan?.let { pesan ->
            state = state.copy(
                toastMessage = pesan,
                toastLevel = ToastLevel.Warning
            )
            return
        }

        state = state.copy(isLoading = true)
        // One timestamp is used both for the header date and for the async save, so the two always
        // match.
        val now = DateTimeUtils.getCurrentDateTimeString()
        val nextTrxNoBarcode = state.returHead.noTrx
        // Kredit is handled exactly like potong_nota here, so neither method records any cash or
        // non-cash amount on the header.
        val isPotongNota = state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit"
        // Potong nota and kredit returns are not paid out, so no payment method is split
        val payment = MetodeBayarNota.pisahBayar(if (isPotongNota) null else state.metodeBayar, state.totalBayar)

        val header = state.returHead.copy(
            tglReturTrx = now,
            totalBayar = state.totalBayar,
            totalNilaiBarang = state.dpp,
            ppn = state.ppnRate,
            ppnRpt = state.ppnAmount,
            totalRetur = state.totalBayar,
            tunai = if (isPotongNota) 0.0 else payment.tunai,
            nonTunai = if (isPotongNota) 0.0 else payment.nonTunai,
            metodeBayar = state.metodeBayar,
            noReffGiro = state.noBG,
            tglCair = state.tglBG,
            jatuhTempoGiro = state.jatuhTempoBG,
            bankGiro = state.bankBG,
            noFakturNonTunai = state.fakturPotong?.noTrx?.let { if (state.metodeBayar == "potong_nota") it else null },
        )

        // Every cart line is stamped with the header's transaction number, so the details always
        // belong to this header.
        val details = state.cartItems.map { it.copy(noTrx = nextTrxNoBarcode) }

        scope.launch {
            saveTransactionAsync(header, details, now, nextTrxNoBarcode)
        }
    }


    fun deleteHistory(item: ReturJualHeadModel) {
        // The loading state and the delete run only after authorization succeeds.
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                deleteHistoryItem(item)
            }
        }
    }

    fun undeleteHistory(item: ReturJualHeadModel) {
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                undeleteHistoryItem(item)
            }
        }
    }

    fun onHistoryExpand(noTrx: String) {
        // Toggle: jika sudah terbuka, tutup:
        if (state.expandedNoTrx == noTrx) {
            state = state.copy(expandedNoTrx = null)
            return
        }

        state = state.copy(expandedNoTrx = noTrx)

        // Lookup di cache expandedDetails:
        if (!state.expandedDetails.containsKey(noTrx)) {
            scope.launch {
                try {
                    val details = localReturJualRepository.getDetails(noTrx)
                    // Simpan ke cache expandedDetails:
                    state = state.copy(
                        expandedDetails = state.expandedDetails + (noTrx to (details ?: emptyList()))
                    )
                    if (details.isNullOrEmpty()) {
                        state = state.copy(
                            toastMessage = "Nota ${noTrx} tidak punya item",
                            toastLevel = ToastLevel.Warning
                        )
                    }
                } catch (e: Exception) {
                    println("Error loading details: ${e.message}")
                    state = state.copy(
                        toastMessage = "Gagal memuat detail nota ${noTrx}: ${e.message}",
                        toastLevel = ToastLevel.Danger
                    )
                }
            }
        }
    }

    fun consumeToast() {
        state = state.copy(
            toastMessage = null
        )
    }

    fun resetFocus() {
        state = state.copy(focusTarget = ReturJualState.FocusTarget.None)
    }

    fun updateFocusTarget(target: ReturJualState.FocusTarget?) {
        state = state.copy(focusTarget = target)
    }

    fun toggleCustomerInfo() {
        state = state.copy(isCustomerInfoExpanded = !state.isCustomerInfoExpanded)
    }

    fun openFindBarang() {
        state = state.copy(showFindBarang = true)
    }

    fun closeFindBarang() {
        state = state.copy(showFindBarang = false)
    }

    fun onBankChange(bank: String) {
        // Only the text before the first " - " is kept, so "ABC - Account 01" is stored as "ABC".
        // A value without the separator is kept whole, only trimmed.
        val bankNama = bank.substringBefore(" - ").trim()
        state = state.copy(
            returHead = state.returHead.copy(bank = bankNama)
        )
    }

    ////////////////////////////////////
    /////////////// Payment Methods
    ////////////////////////////////////
    fun onMetodeBayarChange(key: String) {
        // The flag is true only for non_tunai. The bg method also puts the full total into
        // nonTunai, but leaves this flag false.
        val isNonTunai = key == "non_tunai"
        state = state.copy(
            metodeBayar = key,
            isNonTunai = isNonTunai
        )
        // An unrecognised key updates metodeBayar but leaves the header amounts and bank
        // unchanged.
        when (key) {
            "tunai" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = state.totalBayar,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
            "non_tunai" -> {
                // Unlike the other methods, non_tunai keeps the bank that is already chosen.
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = state.totalBayar
                    )
                )
            }
            "bg" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = state.totalBayar,
                        bank = null
                    )
                )
            }
            "potong_nota" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
            "kredit" -> {
                state = state.copy(
                    returHead = state.returHead.copy(
                        tunai = 0.0,
                        nonTunai = 0.0,
                        bank = null
                    )
                )
            }
        }

        // Unpaid invoices are reloaded after every method change, including choosing the same
        // method again.
        muatFakturBelumLunas()
    }

}
