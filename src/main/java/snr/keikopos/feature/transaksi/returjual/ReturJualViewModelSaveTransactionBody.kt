/*
 * Saves a sales return and runs its follow-up work as an extension of ReturJualViewModel, reading
 * and replacing that view model's state. When the return came from a cut invoice and its customer
 * data is missing, the customer fields are first filled in from that invoice. The header and
 * HPP-adjusted details are then saved, a receipt is printed, and a giro record is written for BG
 * payments. Cash-box posting, sync and history reload run in background coroutines. Failures in
 * the main flow become a Danger toast, and isLoading is cleared in every case.
 */
package snr.keikopos.feature.transaksi.returjual

import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.NotaReturJualPrinter
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.shared.repository.AppErrorLog

/**
 * trxId becomes the giro's noTrx, and now is the fallback for both giro dates.
 */
internal suspend fun ReturJualViewModel.saveTransactionBody(header: ReturJualHeadModel, details: List<ReturJualModel>, now: String, trxId: String) {
                    try {
                        // Jika transaksi berasal dari faktur (nota potong), ambil data customer dari DB
                        // agar customer dan namaCustomer sama dengan nota potong.
                        var headerFinal = header
                        val noFaktur = header.noFakturPotong
                        val customer = header.customer
                        val namaCustomer = header.namaCustomer

                        // Check if customer data is incomplete and needs to be fetched from faktur
                        val customerValid = !customer.isNullOrBlank() && customer != "000"
                        val namaValid = !namaCustomer.isNullOrBlank() && namaCustomer != "RESERVED"

                        // The lookup runs only when noFakturPotong is set and either customer
                        // field is unusable. For example, customer "000" with namaCustomer "Budi"
                        // still triggers it. A null field on the invoice keeps the header's value.
                        if (noFaktur != null && (!customerValid || !namaValid)) {
                            try {
                                val faktur = DatabaseHelper.database.jualDao().selectHeadByNoTrx(noFaktur)
                                if (faktur != null) {
                                    headerFinal = header.copy(
                                        customer = faktur.customer ?: header.customer,
                                        namaCustomer = faktur.namaCustomer ?: header.namaCustomer
                                    )
                                }
                            } catch (e: Exception) {
                                // A failed invoice read is logged only, and saving continues with
                                // the unchanged header.
                                println("Error membaca nota potong $noFaktur: ${e.message}")
                                AppErrorLog.lapor("UI", "saveTransaction", "Nota potong $noFaktur tidak terbaca: ${e.message}", e::class.simpleName)
                            }
                        }

                        // Save transaction
                        returJualRepository.saveTransaction(
                            headerFinal,
                            detailsFixHpp(headerFinal, details)
                        )
                        // Nota retur ke printer struk; gagal cetak tidak membatalkan retur yang tersimpan.
                        runCatching { NotaReturJualPrinter().print(headerFinal, returJualRepository.getDetails(headerFinal.noTrx)) }
                            .onFailure { e -> AppErrorLog.lapor("UI", "saveTransaction", "Nota retur ${headerFinal.noTrx} tidak dicetak: ${e.message}", e::class.simpleName) }

                        // Handle BG payment
                        val noBG = header.noBG
                        // This branch reads the original header, which is safe because the earlier
                        // copy changes only the customer fields. The nominal comes from
                        // state.totalBayar, not from the header. Each save creates a new random
                        // id, so the upsert never matches an earlier giro row.
                        if (header.metodeBayar == "bg" && noBG != null) {
                            try {
                                val bgDao = DatabaseHelper.database.bilyetGiroDao()
                                bgDao.upsert(
                                    BilyetGiroEntity(
                                        id = UUID.randomUUID().toString(),
                                        noBg = noBG,
                                        tanggal = header.tglBG ?: now,
                                        jatuhTempo = header.jatuhTempoBG ?: now,
                                        nominal = state.totalBayar,
                                        bank = header.bankBG ?: "",
                                        status = "BEREDAR",
                                        tipe = "KELUAR",
                                        sumber = "RETUR_JUAL",
                                        noTrx = trxId,
                                        namaPenulis = sessionManager.userId,
                                        lastUpdate = System.currentTimeMillis()
                                    )
                                )
                            } catch (e: Exception) {
                                // A giro failure is only logged, and the return that was already
                                // saved stays in place.
                                println("Error creating BilyetGiro: ${e.message}")
                                AppErrorLog.lapor("UI", "saveTransaction", "Error creating BilyetGiro: ${e.message}", e::class.simpleName)
                            }
                        }

                        // Cashbox operation - return equals money from cashbox
                        val kasAmount = header.tunai ?: 0.0

                        // Post-save work runs in the background so the user returns to the form immediately.
                        scope.launch {
                            // A null tunai posts 0.0 as KELUAR. An exception thrown inside this
                            // launched coroutine is not caught by the surrounding catch and does
                            // not reach the error toast.
                            applyTunaiKasTransaction(
                                kdKas = state.kdKas,
                                jumlah = kasAmount,
                                tipe = TipeTransaksiBank.KELUAR
                            )
                            // Sync starts only after the cash posting has finished, because both
                            // calls run in the same coroutine.
                            syncLangsung()
                        }

                        // History loads in its own coroutine, so it may finish before the cash
                        // posting and sync are done.
                        scope.launch {
                            loadHistory()
                        }

                        // The success toast is set before toggleView, so an exception from
                        // toggleView replaces it with the error toast.
                        state = state.copy(
                            toastMessage = "Retur berhasil disimpan",
                            toastLevel = ToastLevel.Success
                        )

                        // Return to list view
                        toggleView()

                    } catch (e: Exception) {
                        // State changes made before the exception are kept, and only the toast
                        // fields are overwritten here.
                        state = state.copy(
                            toastMessage = "Error: ${e.message}",
                            toastLevel = ToastLevel.Danger
                        )
                    } finally {
                        // Runs on both success and failure, so the loading indicator is always
                        // cleared.
                        state = state.copy(isLoading = false)
                    }
}
