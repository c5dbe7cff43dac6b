package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliModel
import snr.keikopos.util.DateTimeUtils

class ReturBeliViewModel {

    // Harga pokok retur = hpp dari detail pembelian.
    // Prioritas: hpp dari nota sumber. Fallback ke hpp barang terakhir dari laporan
    // pembelian sejak awal tahun lalu. Tidak ada fallback hargaBeli/harga kasir.
    private suspend fun hargaPokokDariNota(kode: String, notaSumber: String? = null): Double {
        // A blank code yields 0.0. Callers then use the typed price or keep the existing pokokPem.
        if (kode.isBlank()) return 0.0

        val ref = notaSumber?.trim().orEmpty()
        if (ref.isNotEmpty()) {
            try {
                // Takes the latest matching row by comparing tanggal as text. Rows without a date
                // sort first.
                val dariNota = getSumberLaporan().beliDetails(listOf(ref))
                    .filter { it.kodeBarang == kode }
                    .maxByOrNull { it.tanggal ?: "" }
                    ?.hpp ?: 0.0
                // A zero hpp from the source note is treated as missing and falls through to the
                // date-range search.
                if (dariNota > 0.0) return dariNota
            } catch (e: Exception) {
                println("hargaPokokDariNota($kode, nota=$ref) gagal: ${e.message}")
            }
        }

        return try {
            val sampai = DateTimeUtils.getCurrentDateTimeString()
            val tahun = sampai.take(4).toIntOrNull() ?: 0
            // For a current year of 2025 the search starts at 2024-01-01. An unreadable or
            // pre-2001 year falls back to 2000-01-01.
            val dari = if (tahun > 2000) "${tahun - 1}-01-01" else "2000-01-01"
            getSumberLaporan().beliDetailsBarang(kode, dari, sampai)
                .maxByOrNull { it.tanggal ?: "" }
                ?.hpp ?: 0.0
        } catch (e: Exception) {
            println("hargaPokokDariNota($kode) gagal: ${e.message}")
            0.0
        }
    }

    /**
     * Detail retur untuk simpan NON-PKP. Bila potong PPN non-PKP aktif, subHarga/harga dikirim
     * NETTO (dibagi 1 + tarif/100). pokokPem diisi hpp dari hargaPokokDariNota, dengan
     * fallback ke harga yang diketik.
     */
    private suspend fun detailUntukSimpanNonPkp(
        trxId: String?,
    ): List<ReturBeliModel> {
        val potong = state.potongPpnNonPkpAktif
        val faktor = if (potong) 1.0 + (state.tarifPotongPpn / 100.0) else 1.0

        return state.cartItems.map { item ->
            val qty = item.qty ?: 0.0
            val subKetik = item.subHarga ?: 0.0

            // With a 11% rate the factor is 1.11, so a typed subtotal of 111.00 is stored net as
            // 100.00.
            val subNet = if (potong) bulatkan2(subKetik / faktor) else subKetik
            val hargaKetik = item.harga ?: 0.0
            val hppNota = hargaPokokDariNota(item.kodeBarang ?: "", state.fakturPotong?.noTrx)
                .takeIf { it > 0.0 } ?: hargaKetik
            // A zero quantity keeps the typed price instead of dividing by zero.
            val harga = if (qty > 0.0) bulatkan2(subNet / qty) else hargaKetik
            item.copy(
                idReturBeli = trxId,
                harga = harga,
                subHarga = subNet,
                pokokPem = hppNota,
            )
        }
    }

    /**
     * Detail retur untuk simpan PKP: pokokPem diisi hpp dari hargaPokokDariNota bila > 0,
     * selain itu nilai pokokPem baris dibiarkan.
     */
    private suspend fun detailUntukSimpanPkp(
        trxId: String?,
        details: List<ReturBeliModel>,
    ): List<ReturBeliModel> {
        return details.map { item ->
            val hargaPokok = hargaPokokDariNota(item.kodeBarang ?: "", state.fakturPotong?.noTrx)
            val hppNota = hargaPokok.takeIf { it > 0.0 }
            // Without a positive hpp, only the retur id is set and the row's own pokokPem stays.
            if (hppNota == null) {
                item.copy(idReturBeli = trxId)
            } else {
                item.copy(idReturBeli = trxId, pokokPem = hppNota)
            }
        }
    }

}
