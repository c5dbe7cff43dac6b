package snr.keikopos.feature.transaksi.penjualan

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale

/**
 * Menambahkan barang aktif ke daftar item.
 * Memvalidasi input Qty dan Harga sebelum memproses.
 *
 * @param paksaBarisBaru `true` untuk selalu menambah baris baru.
 */
fun PenjualanViewModel.addItemToCart(paksaBarisBaru: Boolean = false) {
    val barang = state.activeBarang ?: return

    // Proteksi: input yang terlihat seperti barcode (kepanjangan) biasanya salah ter-scan di
    // kolom Jumlah/Harga. Tolak dan kosongkan kolom yang bersangkutan.
    if (BatasInputAngka.tampakBarcode(state.qtyInput, 7)
        || BatasInputAngka.tampakBarcode(state.hargaInput, 9)
    ) {
        notify("Nilai Jumlah/Harga terlalu panjang — kemungkinan barcode ter-scan di kolom yang salah. Isi ulang nilainya.", ToastLevel.Warning)
        // Only the field that looks like a barcode is cleared; the other keeps its value.
        state = state.copy(
            qtyInput = if (BatasInputAngka.tampakBarcode(state.qtyInput, 7)) "" else state.qtyInput,
            hargaInput = if (BatasInputAngka.tampakBarcode(state.hargaInput, 9)) "" else state.hargaInput
        )
        return
    }

    if (state.qtyInput.isBlank()) {
        notify("Jumlah belum diisi. Isi jumlahnya dulu.", ToastLevel.Warning)
        return
    }

    // Semua flow diserialkan lewat scope.launch + Mutex yang sama:
    // order FIFO terjaga saat Enter ditekan cepat.
    scope.launch {
        addToCartMutex.withLock {
            // ── Pemeriksaan harga: harga manual tidak boleh di bawah harga terendah ──
            if (state.manualPrice && !state.sellBelowLowest && state.hargaInput.isNotBlank()) {
                val hargaManual = state.hargaInput.toDoubleLocale()
                val listSatuanBaruCekHarga = state.availableSatuan
                val hargaTer = getHargaTerendah(barang, listSatuanBaruCekHarga)
                // A lowest price of 0 disables this check, and the 0.005 margin absorbs rounding,
                // so 9999.996 against a lowest price of 10000 still passes.
                if (hargaTer > 0.0 && hargaManual < hargaTer - 0.005) {
                    notify("Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(hargaTer)})", ToastLevel.Warning)
                    return@launch
                }
            }

            // Stock checks apply only to items with stocked equal to 1.
            if (barang.stocked == 1) {
                // Konfirmasi "Lanjutkan" dari user hanya berlaku sekali: flag-nya di-reset,
                // dan pemeriksaan stok di bawah dilewati untuk penambahan ini.
                val sudahLanjut = state.stokKosongConfirmLanjut
                if (sudahLanjut) {
                    state = state.copy(stokKosongConfirmLanjut = false)
                }

                // Konversi qty satuan ke unit dasar (pcs) sebelum cek stok
                val qtyBase = parseNumber(state.qtyInput).coerceAtLeast(1.0)
                val selectedSatuan = state.availableSatuan.firstOrNull { it.satuan == state.selectedSatuan }
                // Conversion falls back from the selected unit's qty to state.activeKonversi, then
                // to 1.0; for example 3 of a unit with qty 12 is checked as 36 base units.
                val konversiQty = selectedSatuan?.qty ?: state.activeKonversi ?: 1.0
                val qtyDalamPcs = qtyBase * konversiQty

                // Cek stok dari stok_unit_barang (varian IMEI) + stok buku.
                // Pada aturan "IZINKAN" stok buku tidak dicari; dipakai stok barang lokal.
                val stokUnitTersedia = try {
                    // A failed unit stock lookup counts as zero, not as an error.
                    DatabaseHelper.getSumberDataStok().unitBarangStatus(barang.kode, "TERSEDIA").sumOf { it.stok }
                } catch (e: Exception) {
                    0.0
                }
                val dataStok = if (state.jualStokKosong == "IZINKAN") {
                    barang.stok ?: 0.0
                } else {
                    try {
                        // Stock source order is server book stock, then local book stock, then the
                        // sum of stock rows; any failure falls back to the item's own stock.
                        stokBukuDariServer(barang.kode)
                            ?: DatabaseHelper.getSumberDataStok().stokBuku(barang.kode)
                            ?: DatabaseHelper.getSumberDataStok().stockKode(barang.kode).sumOf { it.stok }
                    } catch (e: Exception) {
                        barang.stok ?: 0.0
                    }
                }
                val totalTersedia = dataStok + stokUnitTersedia

                // The 0.001 margin keeps tiny floating-point excess from counting as a shortage,
                // while zero or negative stock is always flagged unless the user already chose to
                // continue.
                if (!sudahLanjut && (totalTersedia <= 0.0 || qtyDalamPcs > totalTersedia + 0.001)) {
                    when (state.jualStokKosong) {
                        "JANGAN" -> {
                            val pesan = if (totalTersedia <= 0.0) {
                                "Stok ${barang.nama} habis — tidak boleh dijual"
                            } else {
                                "Stok ${barang.nama} tidak cukup (tersedia ${formatDecimal(totalTersedia, 2)})"
                            }
                            notify(pesan,  ToastLevel.Danger)
                            // Kembalikan fokus ke kolom kode
                            state = state.copy(focusTarget = PenjualanState.FocusTarget.Kode)
                            return@launch
                        }
                        "PERINGATI" -> {
                            val pesan = if (totalTersedia <= 0.0) {
                                "Stok ${barang.nama} habis. Lanjutkan penjualan?"
                            } else {
                                "Stok ${barang.nama} tidak cukup (tersedia ${formatDecimal(totalTersedia, 2)}, diminta ${formatDecimal(qtyDalamPcs, 2)}). Lanjutkan penjualan?"
                            }
                            // Nothing is added here; the item is only added on a later attempt
                            // once stokKosongConfirmLanjut is true.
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
            try {
                val bomKomponenList = DatabaseHelper.getSumberDataProduksi().bomProduk(barang.kode)
                    .filter { it.tipeBom == "KOMPONEN" }

                if (bomKomponenList.isNotEmpty()) {
                    val baseQty = state.qtyInput.toDoubleOrNull() ?: 1.0

                    // Proses setiap komponen
                    for (bomItem in bomKomponenList) {
                        // Components that cannot be found at the selected location are skipped
                        // silently.
                        val barangKomp = barangRepository.getVBarangByKodePreferLokasi(bomItem.kodeBahan, state.selectedLokasi) ?: continue
                        val qtyKomp = baseQty * bomItem.qty

                        // addSelectedBarang takes its quantity from qtyInput, so it is overwritten
                        // per component (base 2 × BOM qty 3 gives "6.0") and reset to "1"
                        // afterwards.
                        state = state.copy(qtyInput = qtyKomp.toString())
                        addSelectedBarang(barangKomp)
                    }

                    state = state.copy(qtyInput = "1")
                    return@launch
                }
            } catch (e: Exception) {
                // BOM gagal diproses → perlakukan sebagai barang biasa
            }

            // Bukan komposit (BOM kosong) → tambahkan sebagai barang biasa
            addSelectedBarang(barang, paksaBarisBaru)
        }
    }
}
