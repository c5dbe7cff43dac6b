/*
 * Builds plain-text prescription labels, one framed block per detail line, each repeating the
 * pharmacy name, date, number and patient. generateAllEtiket reads the prescription head, its
 * detail lines and the company record from the database. It fills EtiketData, substituting
 * defaults for missing values, and passes it to generateEtiket, which only formats and does no
 * database work.
 */
package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ResepDetailEntity

object EtiketPrinter {

    data class EtiketData(
        val noResep: String,
        val tglResep: String,
        val namaApotek: String,
        val namaPasien: String,
        val items: List<ResepDetailEntity>
    )

    /**
     * An empty items list yields an empty string; each block ends with a blank line so consecutive
     * labels stay visually apart.
     */
    fun generateEtiket(data: EtiketData): String {
        val sb = StringBuilder()
        data.items.forEach { item ->
            sb.appendLine("================================")
            sb.appendLine(data.namaApotek)
            sb.appendLine("Tgl: ${data.tglResep}")
            sb.appendLine("No: ${data.noResep}")
            sb.appendLine("Nama: ${data.namaPasien}")
            sb.appendLine("--------------------------------")
            // Uses the item code when the name is null.
            sb.appendLine("Obat: ${item.namaBarang ?: item.kodeBarang}")
            // Zero or negative quantities omit the line; toLong drops any fractional part before
            // printing.
            if (item.qtyDilayani > 0) {
                sb.appendLine("Jml: ${item.qtyDilayani.toLong()} ${item.satuan ?: ""}")
            }
            // Separators are only added once something precedes them
            val aturan = buildString {
                item.frekuensi?.let { append(it) }
                item.dosisPerMinum?.let {
                    if (isNotEmpty()) append(" ")
                    append(it)
                }
                item.waktuMinum?.let {
                    if (isNotEmpty()) append(" ")
                    append(it)
                }
                // The note is set off by a dash instead of a space, so frekuensi "3x1" plus note
                // "habiskan" gives "3x1 — habiskan".
                item.keteranganMinum?.let {
                    if (isNotEmpty()) append(" — ")
                    append(it)
                }
            }
            // isNotBlank also suppresses the line when every present part is whitespace.
            if (aturan.isNotBlank()) {
                sb.appendLine("Aturan: $aturan")
            }
            sb.appendLine("================================")
            sb.appendLine()
        }
        return sb.toString()
    }

    suspend fun generateAllEtiket(noResep: String): String {
        val db = DatabaseHelper.database
        // An unknown prescription number returns "" before the details are queried.
        val head = db.resepHeadDao().selectByNoResep(noResep) ?: return ""
        val details = db.resepDetailDao().selectByNoResep(noResep)
        val perusahaan = db.perusahaanDao().getPerusahaan()
        val data = EtiketData(
            noResep = head.noResep,
            tglResep = head.tglResep ?: "",
            namaApotek = perusahaan?.naPer ?: "APOTEK",
            namaPasien = head.namaPasien ?: "",
            items = details
        )
        return generateEtiket(data)
    }
}
