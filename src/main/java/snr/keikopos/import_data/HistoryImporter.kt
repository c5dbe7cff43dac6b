/*
 * Copies dated transaction history from one or more old databases into the tenant database, one
 * source at a time and in a fixed order: sales, sales orders, stock splits, stock transfers, then
 * receivable payments, payable payments and stock adjustments. Each step runs a mapper's SQL for
 * the period through the source's SqlServerReader, turns each row into a model with the source
 * prefix and one shared timestamp, and upserts it. The item master is loaded once at the start and
 * supplies names and units that the old rows lack. Counts are added up across sources in a Hasil.
 */
package snr.keikopos.import_data

import snr.keikopos.db.KeikoDatabase

/**
 * Riwayat transaksi database Salesoft lama ke database tenant, per sumber, bertanggal di
 * [dari, sampai): penjualan (head, baris, pembayaran non-tunai), sales order yang belum terkirim,
 * pecah stok, transfer stok, pelunasan piutang, pembayaran hutang dan penyesuaian stok (AturStock).
 * Nomor dokumen diberi awalan sumber ("<prefix>-<nomor>"), jadi impor ulang menimpa baris yang sama.
 * Kode barang, customer, supplier dan lokasi dipakai apa adanya (master data diimpor dengan kode
 * yang sama). Riwayat tidak mengubah stok: stok datang dari stok lokasi master data.
 */
class HistoryImporter(private val db: KeikoDatabase) {

    /** Satu database lama yang dibaca, dengan awalan nomor dokumennya. */
    data class Sumber(val reader: SqlServerReader, val prefix: String)

    /**
     * Row counts per kind. importSemua raises only jualHead, jualDetail, bayarPiutang and
     * bayarHutang; the other fields stay at zero.
     */
    data class Hasil(
        val jualHead: Int = 0,
        val jualDetail: Int = 0,
        val beliHead: Int = 0,
        val bayarPiutang: Int = 0,
        val bayarHutang: Int = 0,
        val fakturLamaJual: Int = 0,
        val stokDihitungUlang: Int = 0,
    )

    /**
     * Impor riwayat setiap [sumber] bertanggal di [dariRaw, sampaiRaw) ("yyyy-MM-dd"). Nota beli lama,
     * faktur sebelum [backdatedSejakRaw] dan hitung ulang stok tidak dibaca (tak ada pemetanya).
     */
    suspend fun importSemua(
        sumber: List<Sumber>,
        dariRaw: String,
        sampaiRaw: String,
        backdatedSejakRaw: String,
        onProgress: (DataImporter.ImportProgress) -> Unit = {},
    ): Hasil {
        // Only the first ten characters (the yyyy-MM-dd part) are kept, so an input that carries a
        // time part still works as a date bound.
        val dari = dariRaw.trim().take(10)
        val sampai = sampaiRaw.trim().take(10)
        // One timestamp is used for every row written in this run, across all sources.
        val sekarang = System.currentTimeMillis()
        // The item master is keyed by code and read once before the loop; rows whose code is not
        // in it get null names.
        val barang = db.barangDao().selectAllList().associateBy { it.kode }
        var hasil = Hasil()
        for (s in sumber) {
            val r = s.reader
            val p = s.prefix

            onProgress(DataImporter.ImportProgress("History penjualan ($p)...", 0, 0))
            // Non-cash payments are grouped by trimmed invoice number so that toHead can find each
            // head's payments. Rows with no number fall under the empty key.
            val bayar = r.query(HistoryMapperJual.queryPembayaran(dari, sampai)).groupBy { it["NoFaktur"]?.toString()?.trim().orEmpty() }
            val heads = r.query(HistoryMapperJual.queryHead(dari, sampai)).map { HistoryMapperJual.toHead(it, p, bayar, { k -> k.trim() }, sekarang) }
            val details = r.query(HistoryMapperJual.queryDetail(dari, sampai)).map {
                val d = HistoryMapperJual.toDetail(it, p, { k -> k?.trim() }, { l -> l?.trim() }, sekarang)
                val b = barang[d.kodeBarang]
                // The name always comes from the master. The unit comes from the old row when it
                // has one, otherwise from the master.
                d.copy(namaBarang = b?.nama, satuan = d.satuan ?: b?.satuan)
            }
            val noTrx = heads.map { it.noTrx }.toSet()
            heads.forEach { db.jualDao().upsertHead(it) }
            // Detail rows whose noTrx has no head in this period's result are dropped before
            // saving and are left out of the count.
            val detailBerhead = details.filter { it.noTrx in noTrx }
            db.jualDao().upsertDetails(detailBerhead)
            onProgress(DataImporter.ImportProgress("History penjualan ($p)", heads.size, heads.size))

            onProgress(DataImporter.ImportProgress("History sales order ($p)...", 0, 0))
            val orderDetail = r.query(HistoryMapperOrder.queryDetail(dari, sampai))
            // Each sales order head takes the location of the first detail row with the same
            // number. Order detail rows are keyed by "NoFak", while heads use "NoFaktur".
            val lokasiPertama = orderDetail.groupBy { it["NoFak"]?.toString()?.trim().orEmpty() }
                .mapValues { (_, baris) -> baris.first()["Lokasi"]?.toString() }
            r.query(HistoryMapperOrder.queryHead(dari, sampai)).forEach {
                val noFaktur = it["NoFaktur"]?.toString()?.trim().orEmpty()
                db.jualOrderDao().upsertHead(
                    HistoryMapperOrder.toHead(it, p, { k -> k }, { l -> l?.trim().orEmpty() }, lokasiPertama[noFaktur], sekarang)
                )
            }
            // Unlike sales details, order details take both name and unit from the master, so a
            // code missing from it gets a null unit.
            db.jualOrderDao().upsertDetails(orderDetail.map {
                val d = HistoryMapperOrder.toDetail(it, p, { k -> k }, { l -> l?.trim().orEmpty() }, sekarang)
                d.copy(namaBarang = barang[d.kodeBarang]?.nama, satuan = barang[d.kodeBarang]?.satuan)
            })

            onProgress(DataImporter.ImportProgress("History pecah stok ($p)...", 0, 0))
            // toPecah receives the whole result set and returns documents, each made of a head and
            // its details, which are upserted together.
            HistoryMapperPecahStok.toPecah(r.query(HistoryMapperPecahStok.queryPecah(p, dari, sampai)), p, { k -> k }, { l -> l.orEmpty() }, sekarang)
                .forEach { dok ->
                    db.pecahStockDao().upsertHead(dok.head)
                    db.pecahStockDao().upsertDetails(dok.details)
                }

            onProgress(DataImporter.ImportProgress("History transfer stok ($p)...", 0, 0))
            // A blank or null location becomes null instead of an empty code.
            val lokasiAda: (String?) -> String? = { l -> l?.trim()?.takeIf { it.isNotEmpty() } }
            // Rows for which toDetail returns null are dropped, and the rest are grouped by noTrx
            // so each head can find its rows.
            val transferDetail = r.query(HistoryMapperTransferStock.queryTransferDetail(dari, sampai)).mapNotNull {
                val b = barang[it["KodeBrg"]?.toString()?.trim()]
                HistoryMapperTransferStock.toDetail(it, p, { k -> k?.trim().orEmpty() }, lokasiAda, b?.nama, b?.satuan, b?.hpp ?: 0.0, sekarang)
            }.groupBy { it.noTrx }
            r.query(HistoryMapperTransferStock.queryTransferHead(dari, sampai)).forEach {
                // Heads that toHead rejects are skipped along with their detail rows, because
                // transfer details are written only inside this loop.
                val head = HistoryMapperTransferStock.toHead(it, p, lokasiAda, sekarang) ?: return@forEach
                val baris = transferDetail[head.noTrx].orEmpty()
                // The head's total quantity and item count are replaced with values computed from
                // the imported detail rows.
                val (qty, item) = HistoryMapperTransferStock.totalDariBaris(baris)
                db.transferStockDao().upsertHead(head.copy(totalQty = qty, totalItem = item))
                db.transferStockDao().upsertDetails(baris)
            }

            onProgress(DataImporter.ImportProgress("History piutang, hutang dan penyesuaian stok ($p)...", 0, 0))
            val piutang = r.query(HistoryMapperHutangPiutangOpname.queryPiutang(p, dari, sampai))
                .map { HistoryMapperHutangPiutangOpname.toPiutang(it, p, { k -> k }, sekarang) }
            db.piutangDao().upsertAll(piutang)
            val hutang = r.query(HistoryMapperHutangPiutangOpname.queryHutang(p, dari, sampai))
                .map { HistoryMapperHutangPiutangOpname.toHutang(it, p, { k -> k }, sekarang) }
            db.hutangDao().upsertAll(hutang)
            // Stock adjustments are upserted one row at a time and are not counted in Hasil.
            r.query(HistoryMapperHutangPiutangOpname.queryAturStock(p, dari, sampai)).forEach {
                db.stockOpnameDao().upsert(HistoryMapperHutangPiutangOpname.toStockOpname(it, p, { k -> k }, lokasiAda, sekarang))
            }

            // Hasil is immutable, so each source's counts are added into a new copy. Order, split,
            // transfer and adjustment rows are written but not counted.
            hasil = hasil.copy(
                jualHead = hasil.jualHead + heads.size,
                jualDetail = hasil.jualDetail + detailBerhead.size,
                bayarPiutang = hasil.bayarPiutang + piutang.size,
                bayarHutang = hasil.bayarHutang + hutang.size,
            )
        }
        return hasil
    }
}
