package snr.keikopos.import_data

/**
 * Query MSSQL untuk bukti bagi-bagi saldo awal 2026 (delta 2026 only).
 *
 * Saldo awal 2026 = Stock akhir - movement 2026.
 */
object HistoryQuerySaldoAwal {

    /**
     * Stock akhir + movement 2026 per lokasi stock (1 baris per Lokasi_Stock).
     *
     * @param dari tanggal mulai (inklusif)
     * @param sampai tanggal akhir (eksklusif)
     * @param lokasi kode lokasi (tanpa filter lokasi kalau daftar kosong)
     */
    fun queryStockDenganGerakan2026(
        dari: String,
        sampai: String,
        lokasi: Collection<String> = emptyList()
    ): String {
        // Codes are trimmed and uppercased before matching, and blank or duplicate entries are
        // dropped, so an empty or all-blank list means every location is included.
        val kodeLokasi = lokasi
            .map { it.trim().uppercase() }
            .filter { it.isNotEmpty() }
            .distinct()
        
        // With an empty filter the query returns every Lokasi_Stock row, one per item and
        // location.
        val filterLokasi = if (kodeLokasi.isEmpty()) {
            ""
        } else {
            // Each code is wrapped as a SQL literal with its single quotes doubled, so a code
            // containing a quote stays inside the IN list.
            val listLokasi = kodeLokasi.joinToString(", ") { "'${it.replace("'", "''")}'" }
            "WHERE ls.Lokasi IN ($listLokasi)"
        }

        // The dates are placed into the SQL text as quoted strings, so SQL Server must be able to
        // convert them to dates, and dari must be earlier than sampai or every SUM is empty and
        // falls back to 0.
        val tglDari = isiLiteral(dari)
        val tglSampai = isiLiteral(sampai)

        // Each subquery uses a half-open range (>= dari, < sampai), so movements dated exactly on
        // sampai fall outside the period. Transfers are counted twice, once as incoming through Ke
        // and once as outgoing through Dari.
        return """
        SELECT ls.Kode, ls.Lokasi, ls.Nama, ls.Jenis, ls.Satuan, ls.HPP, ls.Stock,
               ISNULL((SELECT SUM(d.Qty) FROM JualDetail d
                       WHERE d.KodeBrg = ls.Kode AND d.Lokasi = ls.Lokasi
                         AND d.TglFak >= '$tglDari' AND d.TglFak < '$tglSampai'), 0) AS jual2026,
               ISNULL((SELECT SUM(d.Qty) FROM BeliDetail d
                       WHERE d.KodeBrg = ls.Kode AND d.Lokasi = ls.Lokasi
                         AND d.TglFak >= '$tglDari' AND d.TglFak < '$tglSampai'), 0) AS beli2026,
               ISNULL((SELECT SUM(r.Qty) FROM ReturJual r
                       WHERE r.KodeBrg = ls.Kode AND r.Lokasi = ls.Lokasi
                         AND r.Tanggal >= '$tglDari' AND r.Tanggal < '$tglSampai'), 0) AS returJual2026,
               ISNULL((SELECT SUM(r.Qty) FROM ReturBeli r
                       WHERE r.KodeBrg = ls.Kode AND r.Lokasi = ls.Lokasi
                         AND r.Tanggal >= '$tglDari' AND r.Tanggal < '$tglSampai'), 0) AS returBeli2026,
               ISNULL((SELECT SUM(a.Selisih) FROM AturStock a
                       WHERE a.KodeBrg = ls.Kode AND a.Lokasi = ls.Lokasi
                         AND a.Tanggal >= '$tglDari' AND a.Tanggal < '$tglSampai'), 0) AS penyesuaian2026,
               ISNULL((SELECT SUM(p.Jumlah) FROM PecahStock p
                       WHERE p.KodeBrg = ls.Kode AND p.Lokasi = ls.Lokasi
                         AND p.Tanggal >= '$tglDari' AND p.Tanggal < '$tglSampai'), 0) AS pecah2026,
               ISNULL((SELECT SUM(t.Jumlah) FROM Stock_Transfer t
                       WHERE t.KodeBrg = ls.Kode AND t.Ke = ls.Lokasi
                         AND t.Tanggal >= '$tglDari' AND t.Tanggal < '$tglSampai'), 0) AS transferMasuk2026,
               ISNULL((SELECT SUM(t.Jumlah) FROM Stock_Transfer t
                       WHERE t.KodeBrg = ls.Kode AND t.Dari = ls.Lokasi
                         AND t.Tanggal >= '$tglDari' AND t.Tanggal < '$tglSampai'), 0) AS transferKeluar2026
        FROM Lokasi_Stock ls
        $filterLokasi
        ORDER BY ls.Kode, ls.Lokasi
    """.trimIndent()
    }

    // Isi literal string SQL: tanda kutip tunggal digandakan
    private fun isiLiteral(nilai: String): String = nilai.replace("'", "''")

    // Nilai numerik dari kolom; null atau teks yang bukan angka jadi 0.0
    private fun numOr0(v: Any?): Double = when (v) {
        // A database NULL arriving as Kotlin null is treated as zero movement rather than raising
        // an error.
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().toDoubleOrNull() ?: 0.0
    }

    /**
     * Hitung awal dari satu baris MSSQL.
     *
     * Rumus:
     * awalSaldo = stockAkhir
     *           - (beli + returJual + penyesuaian + pecah + transferMasuk)
     *           + (jual + returBeli + transferKeluar)
     *
     * = stockAkhir - movementNaik + movementTurun
     */
    fun awalDariBaris(row: Map<String, Any?>): Double {
        // A missing key, a null column or non-numeric text all read as 0.0, so a row without
        // movement columns yields just Stock.
        val stockAkhir = numOr0(row["Stock"])
        // Adjustments (Selisih) and splits (Jumlah) are counted as inflows, so a negative value in
        // either one raises the opening balance computed here.
        val naik = numOr0(row["beli2026"]) + numOr0(row["returJual2026"]) + numOr0(row["penyesuaian2026"]) +
                numOr0(row["pecah2026"]) + numOr0(row["transferMasuk2026"])

        // Reverses the year's movement: inflows are subtracted from Stock and outflows added back.
        // Example: Stock 10, beli 8, jual 5 gives 10 - (8 - 5) = 7 as the opening balance.
        return stockAkhir - (naik - numOr0(row["jual2026"]) - numOr0(row["returBeli2026"]) -
                numOr0(row["transferKeluar2026"]))
    }

    // ============ CEK BELUM LUNAS ============

    /**
     * Piutang belum lunas sebelum tanggalBatas (saldo awal piutang).
     * Pakai field Sisa, bukan Lunas.
     *
     * Nested query.
     */
    fun queryFakturJualBelumLunasSebelum(tanggalBatas: String): String {
        // Only invoices dated strictly before tanggalBatas with a positive Sisa are returned. A
        // NULL Sisa becomes 0 and is therefore excluded.
        return """
        SELECT NoFaktur, TglFaktur, JTempo, Customer, Total, Discount, Bayar, Sisa, Lunas, SisaAwal
        FROM (
            SELECT h.NoFaktur, h.TglFaktur, h.JTempo, h.Customer, h.Total, h.Discount,
                   h.Bayar, h.Sisa, h.Lunas,
                   ISNULL(h.Sisa, 0) AS SisaAwal
            FROM JualHead h
            WHERE h.TglFaktur < '${isiLiteral(tanggalBatas)}'
        ) x
        WHERE x.SisaAwal > 0
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()
    }

    /**
     * Hutang belum lunas sebelum tanggalBatas (saldo awal hutang).
     */
    fun queryFakturBeliBelumLunasSebelum(tanggalBatas: String): String {
        // Applies the same rules as the receivables query, using BeliHead and the SisaAwalBeli
        // alias.
        return """
        SELECT NoFaktur, TglFaktur, JTempo, Supplier, Total, Discount, Bayar, Sisa, Lunas, SisaAwalBeli
        FROM (
            SELECT h.NoFaktur, h.TglFaktur, h.JTempo, h.Supplier, h.Total, h.Discount,
                   h.Bayar, h.Sisa, h.Lunas,
                   ISNULL(h.Sisa, 0) AS SisaAwalBeli
            FROM BeliHead h
            WHERE h.TglFaktur < '${isiLiteral(tanggalBatas)}'
        ) x
        WHERE x.SisaAwalBeli > 0
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()
    }

    /**
     * Pembayaran piutang di Tabel Piutang dalam periode dari..sampai.
     * Support cicilan dengan NoFaktur sama.
     */
    fun queryBayarPiutang2026(dari: String, sampai: String): String {
        // There can be several rows per NoFaktur, one for each installment, and they are ordered
        // by date so payments are applied in sequence.
        return """
        SELECT NoFaktur, TglFaktur, Customer, Bayar, Keterangan, ID_Penjualan
        FROM Piutang
        WHERE TglFaktur >= '${isiLiteral(dari)}' AND TglFaktur < '${isiLiteral(sampai)}'
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()
    }

    /**
     * Pembayaran hutang di Tabel Hutang dalam periode dari..sampai.
     * Support cicilan dengan NoFaktur sama.
     */
    fun queryBayarHutang2026(dari: String, sampai: String): String {
        // Applies the same half-open date range as the receivables payments, using Beli_ID instead
        // of ID_Penjualan.
        return """
        SELECT NoFaktur, TglFaktur, Supplier, Bayar, Keterangan, Beli_ID
        FROM Hutang
        WHERE TglFaktur >= '${isiLiteral(dari)}' AND TglFaktur < '${isiLiteral(sampai)}'
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()
    }

    /**
     * Total piutang dan hutang belum lunas (sisa semua faktur) - untuk verifikasi.
     */
    fun queryTotalVerifikasi(): String {
        // Every value is returned as VARCHAR(30), including the counts, so each UNION ALL branch
        // shares one column type. The caller has to parse the nilai text.
        return """
        SELECT 'piutang' AS jenis,
               CONVERT(VARCHAR(30), CAST(ISNULL((SELECT SUM(Sisa) FROM JualHead WHERE Sisa > 0), 0) AS DECIMAL(18,2))) AS nilai
        UNION ALL
        SELECT 'piutang_jumlah_faktur',
               CONVERT(VARCHAR(30), CAST((SELECT COUNT(*) FROM JualHead WHERE Sisa > 0) AS DECIMAL(18,2)))
        UNION ALL
        SELECT 'hutang',
               CONVERT(VARCHAR(30), CAST(ISNULL((SELECT SUM(Sisa) FROM BeliHead WHERE Sisa > 0), 0) AS DECIMAL(18,2)))
        UNION ALL
        SELECT 'hutang_jumlah_faktur',
               CONVERT(VARCHAR(30), CAST((SELECT COUNT(*) FROM BeliHead WHERE Sisa > 0) AS DECIMAL(18,2)))
    """.trimIndent()
    }
}
