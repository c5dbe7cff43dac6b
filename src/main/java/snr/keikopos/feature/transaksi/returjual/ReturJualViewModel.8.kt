package snr.keikopos.feature.transaksi.returjual

import kotlin.math.round
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai

class ReturJualViewModel {

    // Re-prices the cost (HPP) of the lines of a return against the cost from the original
    // sales invoice, falling back to the active HPP method and current stock when no
    // invoice cost applies.
    suspend fun detailsFixHpp(
        headerFinal: ReturJualHeadModel,
        details: List<ReturJualModel>
    ): List<ReturJualModel> {

        // === 1) HPP AWAL PER KODE BARANG DARI NOTA ASAL ===
        val notaAsal = headerFinal.noFakturPotong?.trim().orEmpty()
        // Per item code, the cost comes from the latest-dated row of the original invoice; a read
        // failure leaves the map empty.
        val hppNota: Map<String, Double> = if (notaAsal.isNotEmpty()) {
            try {
                sumberLaporan.jualDetails(listOf(notaAsal))
                    .groupBy { it.kodeBarang.orEmpty() }
                    .mapValues { (_, rows) ->
                        rows.maxByOrNull { it.tanggal.orEmpty() }?.hpp ?: 0.0
                    }
            } catch (e: Exception) {
                println("[ReturJual] baca nota asal $notaAsal gagal: ${e.message}")
                emptyMap()
            }
        } else {
            emptyMap()
        }

        val metode = MetodeHppAktif.sekarang()

        return details.map { d ->
            val qty = d.qty ?: 0.0
            // Lines with null, zero or negative qty pass through unchanged, which also keeps the
            // division by qty below from hitting zero.
            if (qty <= 0.0) return@map d

            val kode = d.kodeBarang.orEmpty()
            // A zero or negative invoice cost counts as absent, so the line falls back to the
            // active HPP method.
            val hppDariNota = hppNota[kode]?.takeIf { it > 0.0 }

            val hppStokSaatIni = if (hppDariNota != null) null else {
                try {
                    // Prefers the stock row at the line's location and otherwise takes any row; a
                    // failed lookup leaves both stock costs null.
                    sumberStok.stockKode(kode).firstOrNull { it.lokasi == d.lokasi } ?: sumberStok.stockKode(kode).firstOrNull()
                } catch (e: Exception) {
                    null
                }
            }

            val hpp = hppDariNota ?: hppTerpakai(
                metode = metode,
                hppSaatJual = d.subHpp?.let { it / qty } ?: 0.0,
                hppStok = hppStokSaatIni?.hpp,
                hppTerakhir = hppStokSaatIni?.lastHpp
            )
            // Stores cost as a line total rounded to two decimals, e.g. hpp 1234.567 and qty 3
            // give 3703.70.
            d.copy(subHpp = round((hpp * qty) * 100.0) / 100.0)
        }
    }

}
