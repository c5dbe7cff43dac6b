package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.NotaReturBeliData
import snr.keikopos.hardware.NotaReturBeliRow
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.penjualan.MetodeBayarNota
import snr.keikopos.util.DateTimeUtils

class ReturBeliViewModel(
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope
) {

    fun saveTransaction() {
        // A non-null validation message blocks the save and leaves isLoading untouched, so no
        // spinner is left running.
        state.pesanValidasiSimpan?.let { pesan ->
            state = state.copy(toastMessage = pesan, toastLevel = ToastLevel.Warning)
            return
        }
        state = state.copy(isLoading = true)
        val now = DateTimeUtils.getCurrentDateTimeString()
        val trxId = state.returHead.noTrx
        // Potong nota and kredit returns carry no cash or non-cash payment
        val potongNota = state.metodeBayar == "potong_nota" || state.metodeBayar == "kredit"
        // Passing null keeps pisahBayar from splitting the total by the method, so the
        // cash/non-cash split is only meaningful for other methods.
        val pisahRetur = MetodeBayarNota.pisahBayar(if (potongNota) null else state.metodeBayar, state.totalBayar)
        val nonTunai = if (potongNota) 0.0 else pisahRetur.nonTunai
        val header = state.returHead.copy(
            tanggal = now,
            nominal = state.totalBayar,
            dpp = state.dpp,
            ppnRate = state.ppnRate,
            ppnAmount = state.ppnAmount,
            totalBayar = state.totalBayar,
            tunai = if (potongNota) 0.0 else pisahRetur.tunai,
            nonTunai = nonTunai,
            metodeBayar = state.metodeBayar,
            noBG = state.noBG,
            tglBG = state.tglBG,
            jatuhTempoBG = state.jatuhTempoBG,
            bank = state.bankBG,
            tipePpn = state.inputTipePpn,
            noFakturPotong = state.fakturPotong?.noTrx?.let { if (state.metodeBayar == "potong_nota") it else null }
        )
        // Every detail row is stamped with the header's noTrx so the saved lines point to this
        // retur.
        var details = state.cartItems.map { it.copy(noTrx = trxId) }
        scope.launch {
            try {
                localReturBeliRepository.saveReturBeli(header, details)
                state = state.copy(isLoading = false, toastMessage = "Retur $trxId berhasil disimpan", toastLevel = ToastLevel.Success)
            } catch (e: Exception) {
                state = state.copy(isLoading = false, toastMessage = "Gagal menyimpan retur: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun cetakNota(item: ReturBeliHeadModel) {
        scope.launch {
            try {
                val detail = localReturBeliRepository.getDetails(item.noTrx) ?: emptyList()
                val supplier: SupplierModel? = item.supplier
                    ?.takeIf { !it.isNullOrBlank() }
                    ?.let { kode -> runCatching { supplierRepository.getSupplierByKode(kode) }.getOrNull() }
                val rows = detail.map { d ->
                    NotaReturBeliRow(
                        kodeBarang = d.kodeBarang ?: "",
                        namaBarang = d.namaBarang?.takeIf { it.isNotBlank() } ?: d.kodeBarang ?: "",
                        qty = d.qty?.toDouble() ?: 0.0,
                        satuan = d.satuan ?: "",
                        harga = d.harga?.toDouble() ?: 0.0,
                        discPct = 0.0,
                        subtotal = d.subHarga ?: ((d.harga?.toDouble() ?: 0.0) * (d.qty?.toDouble() ?: 0.0)),
                        lokasi = d.lokasi,
                        isBKP = (d.bkp?.toInt() ?: 0) == 1
                    )
                }
                // nominal wins over totalBayar; a header with neither prints a zero total.
                val totalRetur = item.nominal ?: item.totalBayar ?: 0.0
                val subtotBarang = rows.sumOf { it.subtotal }
                // A positive gap means the retur total exceeds the sum of printed rows, e.g. total
                // 105000 against rows 100000 gives selisih 5000 and marks the nota isLain.
                val selisih = totalRetur - subtotBarang
                val data = NotaReturBeliData(
                    noTrx = item.noTrx,
                    tanggal = item.tanggal ?: "",
                    supplier = item.supplier,
                    namaSupplier = item.namaSupplier,
                    alamatSupplier = supplier?.alamat,
                    teleponSupplier = supplier?.telepon,
                    keterangan = detail.firstOrNull { !it.keterangan.isNullOrBlank() }?.keterangan,
                    metodeBayar = item.metodeBayar,
                    bank = item.bank,
                    noFakturPotong = item.noFakturPotong,
                    nilaiPotong = item.nominalPotong?.toDouble() ?: 0.0,
                    tipePpn = item.tipePpn ?: "EXCLUDED",
                    ppnRate = item.ppnRate?.toDouble() ?: 0.0,
                    ppnAmount = item.ppnAmount?.toDouble() ?: 0.0,
                    dpp = item.dpp?.toDouble() ?: 0.0,
                    totalRetur = totalRetur,
                    isLain = selisih > 0.01,
                    details = rows,
                    kasir = sessionManager.userName
                )
                val printer = snr.keikopos.hardware.NotaReturBeliPrinter()
                // The check runs after the data is built but before printing, so nothing is sent
                // when no document printer is set.
                if (!printer.isTargetPrinterAktif()) { state = state.copy(toastMessage = "Printer dokumen belum dipilih — atur di Pengaturan > Alat Kasir (Printer Faktur).", toastLevel = ToastLevel.Warning); return@launch }
                printer.print(data)
                state = state.copy(toastMessage = "Nota Retur ${item.noTrx} dikirim ke printer", toastLevel = ToastLevel.Success)
            } catch (e: Exception) {
                println("Error mencetak nota retur beli: ${e.message}")
                state = state.copy(toastMessage = "Gagal mencetak nota retur: ${e.message}", toastLevel = ToastLevel.Danger)
            }
        }
    }

    fun deleteHistory(item: ReturBeliHeadModel) {
        // Deletion and restore run only inside checkAuthorization; showHistory is closed on
        // success so the list is reopened fresh.
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                try {
                    localReturBeliRepository.deleteReturBeli(item.noTrx)
                    state = state.copy(isLoading = false, toastMessage = "Retur berhasil dihapus", showHistory = false)
                } catch (e: Exception) {
                    // Failures here set no toastLevel, so the previous level is reused.
                    state = state.copy(isLoading = false, toastMessage = e.message)
                }
            }
        }
    }

    fun undeleteHistory(item: ReturBeliHeadModel) {
        checkAuthorization {
            state = state.copy(isLoading = true)
            scope.launch {
                try {
                    localReturBeliRepository.undeleteReturBeli(item.noTrx)
                    state = state.copy(isLoading = false, toastMessage = "Retur berhasil dipulihkan", showHistory = false)
                } catch (e: Exception) {
                    state = state.copy(isLoading = false, toastMessage = e.message)
                }
            }
        }
    }
}
