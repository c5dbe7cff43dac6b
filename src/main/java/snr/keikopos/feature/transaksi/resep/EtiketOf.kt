package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepHeadEntity

/** Generate etiket untuk resep; exception menghasilkan string kosong. */
internal suspend fun etiketOf(head: ResepHeadEntity): String =
    try {
        // Any exception becomes an empty string, which callers treat as nothing to print.
        EtiketPrinter.generateAllEtiket(head.noResep)
    } catch (_: Exception) {
        ""
    }
