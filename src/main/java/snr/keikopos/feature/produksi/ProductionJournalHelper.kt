/*
 * Posts automatic double-entry journals for production orders and keeps the stock table's unit
 * cost (hpp) in step with material use and output. Every journal resolves account codes through
 * ConnectedAccountDao, falling back to a code the caller passes, then writes one head row followed
 * by its detail rows, all keyed by one generated transaction number. calculateStartHpp deducts
 * bill-of-materials quantities from stock, records each use and returns their cost.
 * calculateAndUpdateHpp later prices those recorded uses per product and adds finished quantities
 * to stock at a weighted-average cost. The object holds no state between calls, so every DAO is
 * passed in.
 */
package snr.keikopos.feature.produksi

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.ProductionResultDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType
import java.util.UUID

/**
 * Stateless holder: every function gets its DAOs as arguments, and nothing here ties the calls
 * into one database transaction.
 */
object ProductionJournalHelper {

    /**
     * Function codes used as lookup keys in the connected-account table. seedAccounts writes rows
     * for the first six; FUNC_JAMINAN and FUNC_HUTANG_REKANAN get no seeded row, so their lookups
     * use the caller's fallback code unless a row exists.
     */
    const val FUNC_BAHAN_BAKU = "STOCK_BAHAN_BAKU"
    const val FUNC_WIP = "STOCK_WIP"
    const val FUNC_BARANG_JADI = "STOCK_BARANG_JADI"
    const val FUNC_BIAYA_GAGAL = "PROD_BIAYA_GAGAL"
    const val FUNC_SELISIH = "PROD_SELISIH"
    const val FUNC_BANK = "BANK"
    const val FUNC_JAMINAN = "PROD_JAMINAN_REKANAN"

    /**
     * Inserts the default account mapping once. Ids are fixed as "CA_" plus the code, so the
     * upserts overwrite rows rather than add duplicates.
     */
    suspend fun seedAccounts(connectedAccountDao: ConnectedAccountDao) {
        // Only the raw-material row is checked: if it exists, none of the other defaults are
        // written, even when some of them are missing.
        if (connectedAccountDao.selectByFunctionCode(FUNC_BAHAN_BAKU) != null) return

        val defaults = listOf(
            ConnectedAccountEntity(
                id = "CA_$FUNC_BAHAN_BAKU",
                functionCode = FUNC_BAHAN_BAKU,
                kodeAkun = "1111031005",
                namaAkun = "Persediaan Bahan Baku"
            ),
            ConnectedAccountEntity(
                id = "CA_$FUNC_WIP",
                functionCode = FUNC_WIP,
                kodeAkun = "1111031006",
                namaAkun = "Persediaan Dalam Proses (WIP)"
            ),
            ConnectedAccountEntity(
                id = "CA_$FUNC_BARANG_JADI",
                functionCode = FUNC_BARANG_JADI,
                kodeAkun = "1111031007",
                namaAkun = "Persediaan Barang Jadi"
            ),
            ConnectedAccountEntity(
                id = "CA_$FUNC_BIAYA_GAGAL",
                functionCode = FUNC_BIAYA_GAGAL,
                kodeAkun = "5511011008",
                namaAkun = "Biaya Produksi Gagal"
            ),
            ConnectedAccountEntity(
                id = "CA_$FUNC_SELISIH",
                functionCode = FUNC_SELISIH,
                kodeAkun = "5511011009",
                namaAkun = "Selisih Produksi"
            ),
            ConnectedAccountEntity(
                id = "CA_$FUNC_BANK",
                functionCode = FUNC_BANK,
                kodeAkun = "1111021001",
                namaAkun = "Bank"
            )
        )
        // Rows are upserted one by one; a failure partway leaves the earlier rows in place.
        defaults.forEach { connectedAccountDao.upsert(it) }
    }

    /**
     * Returns the mapped account code for a function key, or the caller's fallback verbatim when
     * no row matches. Callers pass different fallbacks for the same key, so the result depends on
     * the call site.
     */
    private suspend fun getAkun(caDao: ConnectedAccountDao, key: String, fallback: String): String {
        return caDao.selectByFunctionCode(key)?.kodeAkun ?: fallback
    }

    /**
     * Moves material cost into work in progress: debit WIP, credit raw materials, both for
     * totalBiayaBahan.
     */
    suspend fun createStartJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        totalBiayaBahan: Double,
        userId: String = ""
    ) {
        // Zero or negative cost writes no journal at all.
        if (totalBiayaBahan <= 0.0) return

        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBahanBaku = getAkun(connectedAccountDao, FUNC_BAHAN_BAKU, "1130")

        // The transaction number doubles as the head id, and the detail rows link to the head
        // through it.
        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId = trxNo
        val now = DateTimeUtils.getCurrentDateTimeString()
        // The journal date is the caller's epoch millis shown in the device time zone, cut to
        // "yyyy-MM-dd HH:mm:ss" like the other journals. take(19) drops fractional seconds. When seconds
        // are zero, LocalDateTime.toString omits them, so ":00" is appended.
        val tglStr = Instant.fromEpochMilliseconds(tanggal)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString().take(19).let { if (it.length == 16) "$it:00" else it }.replace('T', ' ')

        // The head is written before its details; totalDebet equals the single debit line.
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = headId,
                noTrx = trxNo,
                tanggal = tglStr,
                tipe = "PRD-START",
                totalDebet = totalBiayaBahan,
                keterangan = "Mulai Produksi $noSpk",
                referensi = "ProductionOrder",
                referensiId = noSpk,
                isAuto = 1,
                userId = userId
            )
        )

        // Two balanced lines: urutan 0 is the WIP debit and urutan 1 is the raw-material credit.
        jurnalDetailDao.upsertDetails(
            listOf(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    urutan = 0,
                    kodeAkun = akunWip,
                    namaAkun = "WIP",
                    debet = totalBiayaBahan,
                    kredit = 0.0,
                    keterangan = "WIP - $noSpk"
                ),
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    urutan = 1,
                    kodeAkun = akunBahanBaku,
                    namaAkun = "Bahan Baku",
                    debet = 0.0,
                    kredit = totalBiayaBahan,
                    keterangan = "Bahan Baku - $noSpk"
                )
            )
        )
    }

    /**
     * Charges overhead to WIP: one debit for the summed cost, and one credit per paying account.
     */
    suspend fun createOverheadJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        overheadItems: List<ProductionOverheadCostEntity>,
        userId: String = ""
    ) {
        // An empty item list writes nothing.
        if (overheadItems.isEmpty()) return

        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1111031006")

        val totalBiaya = overheadItems.sumOf { it.biaya }
        // The check uses the sum, so negative items lower the total; a non-positive total writes
        // nothing.
        if (totalBiaya <= 0.0) return

        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId = trxNo
        val tglStr = Instant.fromEpochMilliseconds(tanggal)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString().take(19).let { if (it.length == 16) "$it:00" else it }.replace('T', ' ')

        // The head description lists every item name, joined with ", ".
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = headId,
                noTrx = trxNo,
                tanggal = tglStr,
                tipe = "PRD-OVERHEAD",
                totalDebet = totalBiaya,
                keterangan = "Overhead Produksi $noSpk (${overheadItems.joinToString { it.nama }})",
                referensi = "ProductionOrder",
                referensiId = noSpk,
                isAuto = 1,
                userId = userId
            )
        )

        // idx supplies urutan in insertion order; the WIP debit always gets 0.
        var idx = 0
        val details = mutableListOf<JurnalDetailEntity>()

        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                headId = headId,
                urutan = idx++,
                kodeAkun = akunWip,
                namaAkun = "WIP",
                debet = totalBiaya,
                kredit = 0.0,
                keterangan = "Overhead - $noSpk"
            )
        )

        // Credits are grouped by paying account. Example: A 100 on account X, B 50 with a blank
        // account, C 25 on X gives credits X 125 and cash 50. A blank account triggers a KAS
        // lookup for each such item. The map keeps insertion order, so credit lines follow the
        // order in which each account first appears.
        val kreditMap = mutableMapOf<String, Double>()
        overheadItems.forEach { ohItem ->
            val akunBayar = ohItem.kodeAkunBayar.ifBlank { getAkun(connectedAccountDao, "KAS", "1111011001") }
            kreditMap[akunBayar] = (kreditMap[akunBayar] ?: 0.0) + ohItem.biaya
        }

        // No account name is looked up, so namaAkun repeats the account code.
        kreditMap.forEach { (akun, nominal) ->
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    urutan = idx++,
                    kodeAkun = akun,
                    namaAkun = akun,
                    debet = 0.0,
                    kredit = nominal,
                    keterangan = "Overhead $noSpk"
                )
            )
        }

        // All lines are upserted together after the head.
        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Closes WIP into finished goods and failed-production expense, charging good and failed units
     * the same unit cost.
     */
    suspend fun createCompleteJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        totalHpp: Double,
        qtySelesai: Double,
        qtyGagal: Double,
        userId: String = ""
    ) {
        // Nothing is posted when cost is non-positive or the two quantities sum to zero or less;
        // this also prevents the division below by zero.
        if (totalHpp <= 0.0 || (qtySelesai + qtyGagal) <= 0.0) return

        // Example: totalHpp 1000, 8 finished and 2 failed gives 100 per unit, so 800 to finished
        // goods and 200 to failure cost.
        val biayaPerUnit = totalHpp / (qtySelesai + qtyGagal)
        val biayaJadi = biayaPerUnit * qtySelesai
        val biayaGagal = biayaPerUnit * qtyGagal
        // This equals totalHpp up to floating-point rounding and is the WIP credit.
        val totalJadiGagal = biayaJadi + biayaGagal

        val akunBarangJadi = getAkun(connectedAccountDao, FUNC_BARANG_JADI, "1150")
        val akunWip = getAkun(connectedAccountDao, FUNC_WIP, "1140")
        val akunBiayaGagal = getAkun(connectedAccountDao, FUNC_BIAYA_GAGAL, "6120")

        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val headId = trxNo
        val tglStr = Instant.fromEpochMilliseconds(tanggal)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString().take(19).let { if (it.length == 16) "$it:00" else it }.replace('T', ' ')

        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = headId,
                noTrx = trxNo,
                tanggal = tglStr,
                tipe = "PRD-COMPLETE",
                totalDebet = totalJadiGagal,
                keterangan = "Selesai Produksi $noSpk ($qtySelesai jadi, $qtyGagal gagal)",
                referensi = "ProductionOrder",
                referensiId = noSpk,
                isAuto = 1,
                userId = userId
            )
        )

        var idx = 0
        val details = mutableListOf<JurnalDetailEntity>()

        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                headId = headId,
                urutan = idx++,
                kodeAkun = akunBarangJadi,
                namaAkun = "Barang Jadi",
                debet = biayaJadi,
                kredit = 0.0,
                keterangan = "Barang Jadi - $noSpk ($qtySelesai)"
            )
        )

        // The failure line is added only for a positive amount, so the WIP credit gets urutan 1 or
        // 2.
        if (biayaGagal > 0) {
            details.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    headId = headId,
                    urutan = idx++,
                    kodeAkun = akunBiayaGagal,
                    namaAkun = "Biaya Gagal",
                    debet = biayaGagal,
                    kredit = 0.0,
                    keterangan = "Produk Gagal - $noSpk ($qtyGagal)"
                )
            )
        }

        // A single WIP credit balances both debits.
        details.add(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                headId = headId,
                urutan = idx++,
                kodeAkun = akunWip,
                namaAkun = "WIP",
                debet = 0.0,
                kredit = totalJadiGagal,
                keterangan = "WIP - $noSpk"
            )
        )

        jurnalDetailDao.upsertDetails(details)
    }

    /**
     * Jaminan diterima dari rekanan: kas/bank [kodeAkun] (kosong: akun KAS) di debet, utang jaminan
     * rekanan di kredit; dilunasi saat SPK final.
     */
    suspend fun createJaminanTerimaJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        jumlah: Double,
        kodeAkun: String,
        noRef: String?,
        userId: String = ""
    ) {
        // A zero or negative deposit posts nothing.
        if (jumlah <= 0.0) return
        // When kodeAkun is blank, the cash account comes from the KAS mapping or its fallback.
        val akunKas = kodeAkun.ifBlank { getAkun(connectedAccountDao, "KAS", "1111011001") }
        val akunJaminan = getAkun(connectedAccountDao, FUNC_JAMINAN, "2111011009")
        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val tglStr = Instant.fromEpochMilliseconds(tanggal)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString().take(19).let { if (it.length == 16) "$it:00" else it }.replace('T', ' ')
        // The reference is appended in parentheses only when noRef is non-null; an empty string
        // still gives " ()".
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = trxNo,
                noTrx = trxNo,
                tanggal = tglStr,
                tipe = "PRD-JAMINAN",
                totalDebet = jumlah,
                keterangan = "Jaminan Rekanan $noSpk" + (noRef?.let { " ($it)" } ?: ""),
                referensi = "ProductionOrder",
                referensiId = noSpk,
                isAuto = 1,
                userId = userId
            )
        )
        // The debit line's namaAkun is the account code itself, because no name is looked up.
        jurnalDetailDao.upsertDetails(
            listOf(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(), headId = trxNo, urutan = 0,
                    kodeAkun = akunKas, namaAkun = akunKas, debet = jumlah, kredit = 0.0,
                    keterangan = "Jaminan masuk - $noSpk"
                ),
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(), headId = trxNo, urutan = 1,
                    kodeAkun = akunJaminan, namaAkun = "Utang Jaminan Rekanan", debet = 0.0, kredit = jumlah,
                    keterangan = "Utang jaminan - $noSpk"
                )
            )
        )
    }

    /**
     * For every plan of the order and every BOM line of its product, deducts the material from one
     * stock row, records a material-use row and adds qty × hpp to the returned cost. A BOM line
     * with no stock row for its material is skipped entirely: there is no deduction, no use row
     * and no cost.
     */
    suspend fun calculateStartHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        matUseDao: ProductionMaterialUseDao,
        planDao: ProductionPlanDao,
        lokasi: String?,
        noSpk: String,
        userId: String? = null
    ): Double {
        val plans = planDao.selectByNoSpk(noSpk)
        // With no plans for the order, no stock is touched and the result is 0.0.
        if (plans.isEmpty()) return 0.0

        var totalBiaya = 0.0
        // idx keeps counting across all plans, so use rows are numbered in one sequence per call.
        var idx = 0

        plans.forEach { plan ->
            val bomItems = bomDao.selectByProduk(plan.kodeProduk)
            // A planned product without BOM lines contributes nothing.
            if (bomItems.isEmpty()) return@forEach

            bomItems.forEach { bomItem ->
                val stockList = stockDao.selectByKode(bomItem.kodeBahan)
                // The location comes from the BOM line first, then the caller's lokasi, then "TK".
                val lokasiBahan = bomItem.lokasi ?: lokasi ?: "TK"
                // If no row exists at that location, the first stock row for the material is used,
                // whatever its location.
                val stock = stockList.firstOrNull { it.lokasi == lokasiBahan }
                    ?: stockList.firstOrNull()

                if (stock != null) {
                    // Example: BOM qty 0.5 per unit and a plan of 20 gives 10 units; at hpp 3000
                    // that costs 30000.
                    val qtyPerPlan = bomItem.qty * plan.qtyRencana
                    // A null hpp prices the material at zero, but the stock is still deducted.
                    val biaya = qtyPerPlan * (stock.hpp ?: 0.0)
                    totalBiaya += biaya

                    // Keeps the row's own type and sets BAHAN_BAKU only when none is set.
                    val bahanTipe = stock.tipeProduk ?: "BAHAN_BAKU"

                    // stok is reduced with no floor, so it can go below zero; used grows by the
                    // same amount.
                    stockDao.upsert(
                        stock.copy(
                            stok = stock.stok - qtyPerPlan,
                            used = stock.used + qtyPerPlan,
                            lastUpdate = System.currentTimeMillis(),
                            tipeProduk = bahanTipe
                        )
                    )

                    // These use rows carry kodeProduk, which is what calculateAndUpdateHpp treats
                    // as dedicated material. The date is the first ten characters of the current
                    // date-time string.
                    matUseDao.upsert(
                        ProductionMaterialUseEntity(
                            id = UUID.randomUUID().toString(),
                            noSpk = noSpk,
                            kodeBahan = bomItem.kodeBahan,
                            qty = qtyPerPlan,
                            satuan = bomItem.satuan,
                            lokasi = lokasiBahan,
                            tanggal = DateTimeUtils.getCurrentDateTimeString().take(10),
                            userId = userId,
                            idx = idx++,
                            varianId = bomItem.varianId,
                            kodeProduk = plan.kodeProduk,
                            lastUpdate = System.currentTimeMillis()
                        )
                    )
                }
            }
        }

        // This is the summed cost of every deducted line.
        return totalBiaya
    }

    /**
     * Computes each product's cost from the recorded material uses rather than the BOM, adds
     * finished output to stock at a weighted-average cost, and returns the total cost assigned to
     * products that have results.
     */
    suspend fun calculateAndUpdateHpp(
        stockDao: StockDao,
        bomDao: BillOfMaterialsDao,
        matUseDao: ProductionMaterialUseDao,
        planDao: ProductionPlanDao,
        resultDao: ProductionResultDao,
        lokasi: String?,
        noSpk: String,
        totalSelesai: Double,
        totalGagal: Double
    ): Double {
        val plans = planDao.selectByNoSpk(noSpk)
        val allResults = resultDao.selectByNoSpk(noSpk)
        val allMaterials = matUseDao.selectByNoSpk(noSpk)

        // Materials alone are not enough: with no plans and no results, nothing is updated and 0.0
        // is returned.
        if (plans.isEmpty() && allResults.isEmpty()) return 0.0

        // The floor of 1.0 prevents division by zero. When the caller's totals differ from the
        // result sums, the product shares do not add up to one.
        val totalQtyProduk = (totalSelesai + totalGagal).coerceAtLeast(1.0)

        var grandTotalBiaya = 0.0

        // Materials without a product code are shared and split by each product's share of the total quantity
        val sharedMaterials = allMaterials.filter { it.kodeProduk == null }
        // Shared cost is priced at the material's hand-over price (sent to a partner, as Kirim
        // journaled it), else its stock row at its own location (the row it left, else the first
        // row for the code), and a material with no stock row adds zero.
        val sharedMaterialBiaya = sharedMaterials.sumOf { m ->
            val s = stockDao.selectByKode(m.kodeBahan).let { l -> l.firstOrNull { it.lokasi == m.lokasi } ?: l.firstOrNull() }
            // Example: qty 4 with hargaSerah 0 and stock hpp 250 gives 1000; with hargaSerah 300
            // it gives 1200.
            m.qty * (m.hargaSerah.takeIf { it > 0.0 } ?: s?.hpp ?: 0.0)
        }

        // Products from plans come first, then those found only in results, with each code kept
        // once.
        val kodeProduks = (plans.map { it.kodeProduk } + allResults.map { it.kodeProduk }).distinct()

        kodeProduks.forEach { kodeProduk ->
            val qtyProduk = allResults
                .filter { it.kodeProduk == kodeProduk }
                .sumOf { it.qty } + allResults
                .filter { it.kodeProduk == kodeProduk }
                .sumOf { it.qtyGagal }

            // Only good units go into stock.
            val qtySelesaiProduk = allResults
                .filter { it.kodeProduk == kodeProduk }
                .sumOf { it.qty }

            // A product with no result quantity is skipped: it gets no share of the shared cost
            // and its stock is not touched.
            if (qtyProduk <= 0) return@forEach

            // Dedicated materials are those tagged with this product, such as the rows
            // calculateStartHpp writes.
            val dedicatedMaterials = allMaterials.filter { it.kodeProduk == kodeProduk }
            val dedicatedBiaya = dedicatedMaterials.sumOf { m ->
                val s = stockDao.selectByKode(m.kodeBahan).let { l -> l.firstOrNull { it.lokasi == m.lokasi } ?: l.firstOrNull() }
                m.qty * (m.hargaSerah.takeIf { it > 0.0 } ?: s?.hpp ?: 0.0)
            }

            // Example: shared cost 900 and a product with 10 of 15 total units gives an allocation
            // of 600.
            val proportion = qtyProduk / totalQtyProduk
            val allocatedShared = sharedMaterialBiaya * proportion

            val biayaProduk = dedicatedBiaya + allocatedShared
            grandTotalBiaya += biayaProduk

            // The unit cost is spread over good and failed units. For 10 good and 2 failed at a
            // cost of 1200 it is 100, so only 1000 goes into stock value.
            val hppPerUnit = if (qtyProduk > 0) biayaProduk / qtyProduk else 0.0

            // The stock row is looked up at lokasi or "TK", else the first row for the product
            // code.
            val existing = stockDao.selectByKode(kodeProduk)
                .let { list -> list.firstOrNull { it.lokasi == (lokasi ?: "TK") } ?: list.firstOrNull() }

            if (existing != null) {
                val oldStok = existing.stok
                val newStok = oldStok + qtySelesaiProduk
                // Weighted average: 10 units at 100 plus 5 new units at 130 gives (1000 + 650) /
                // 15 = 110. Otherwise, including old stock at or below zero, hppPerUnit replaces
                // the old cost.
                val newHpp = if (oldStok > 0 && hppPerUnit > 0) {
                    (oldStok * (existing.hpp ?: 0.0) + qtySelesaiProduk * hppPerUnit) / newStok
                } else {
                    hppPerUnit
                }
                // An existing type is kept; BARANG_JADI is set only when the type is null.
                val oldTipe = existing.tipeProduk ?: "BARANG_JADI"
                stockDao.upsert(
                    existing.copy(
                        hpp = newHpp,
                        stok = newStok,
                        lastUpdate = System.currentTimeMillis(),
                        produksi = existing.produksi + qtySelesaiProduk,
                        tipeProduk = oldTipe
                    )
                )
            } else {
                // With no stock row at all, a new finished-goods row is created holding only this
                // output.
                stockDao.upsert(
                    StockEntity(
                        id = UUID.randomUUID().toString(),
                        kode = kodeProduk,
                        lokasi = lokasi ?: "TK",
                        hpp = hppPerUnit,
                        stok = qtySelesaiProduk,
                        produksi = qtySelesaiProduk,
                        tipeProduk = "BARANG_JADI",
                        lastUpdate = System.currentTimeMillis()
                    )
                )
            }
        }

        // The total is the sum of dedicated cost plus allocated shared cost over the products
        // processed.
        return grandTotalBiaya
    }

    const val FUNC_HUTANG_REKANAN = "PROD_HUTANG_REKANAN"

    /**
     * Satu jurnal otomatis SPK [noSpk] bertipe [tipe]; [baris] = (akun, nama, debet, kredit), baris
     * bernilai nol dibuang. Tidak ada yang ditulis bila semua barisnya nol.
     */
    private suspend fun tulisJurnal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        noSpk: String,
        tanggal: Long,
        tipe: String,
        keterangan: String,
        userId: String,
        baris: List<JurnalBaris>,
    ) {
        // Lines at or below 0.005 on both sides are dropped, and so are negative amounts; pasangan
        // always supplies non-negative ones. The head's totalDebet sums only the debits that
        // remain.
        val isi = baris.filter { it.debet > 0.005 || it.kredit > 0.005 }
        if (isi.isEmpty()) return
        val trxNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)
        val tglStr = Instant.fromEpochMilliseconds(tanggal)
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .toString().take(19).let { if (it.length == 16) "$it:00" else it }.replace('T', ' ')
        jurnalHeadDao.upsertHead(
            JurnalHeadEntity(
                id = trxNo, noTrx = trxNo, tanggal = tglStr, tipe = tipe, totalDebet = isi.sumOf { it.debet },
                keterangan = keterangan, referensi = "ProductionOrder", referensiId = noSpk, isAuto = 1, userId = userId,
            )
        )
        // urutan is the index among the kept lines, so it has no gaps.
        jurnalDetailDao.upsertDetails(
            isi.mapIndexed { i, b ->
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(), headId = trxNo, urutan = i, kodeAkun = b.kodeAkun,
                    namaAkun = b.namaAkun, debet = b.debet, kredit = b.kredit, keterangan = "$keterangan - $noSpk",
                )
            }
        )
    }

    /**
     * One detail line: account code, account name, debit, credit.
     */
    private class JurnalBaris(val kodeAkun: String, val namaAkun: String, val debet: Double, val kredit: Double)

    /** Debet [akunDebet] / kredit [akunKredit] sebesar [jumlah]; jumlah negatif membalik sisinya. */
    private fun pasangan(akunDebet: Pair<String, String>, akunKredit: Pair<String, String>, jumlah: Double): List<JurnalBaris> =
        if (jumlah >= 0.0) {
            /**
             * Example: jumlah 200 debits the first pair and credits the second, 200 each.
             */
            listOf(JurnalBaris(akunDebet.first, akunDebet.second, jumlah, 0.0), JurnalBaris(akunKredit.first, akunKredit.second, 0.0, jumlah))
        } else {
            // Example: jumlah -200 debits the second pair and credits the first, 200 each.
            listOf(JurnalBaris(akunKredit.first, akunKredit.second, -jumlah, 0.0), JurnalBaris(akunDebet.first, akunDebet.second, 0.0, -jumlah))
        }

    /**
     * Finalisasi fee SPK titip: selisih [deltaFee] antara fee final dan fee yang sudah tercatat di
     * hasil masuk ke persediaan barang jadi, lawannya utang jasa rekanan (negatif: dibalik).
     * [totalDp] (uang muka yang sudah dibayar) ikut dicatat di keterangan.
     */
    suspend fun createTitipFinalFeeJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        deltaFee: Double,
        totalDp: Double,
        userId: String = ""
    ) {
        // Each pair holds the account code and a fixed display name.
        val jadi = getAkun(connectedAccountDao, FUNC_BARANG_JADI, "1111031007") to "Persediaan Barang Jadi"
        val hutang = getAkun(connectedAccountDao, FUNC_HUTANG_REKANAN, "2111011001") to "Utang Jasa Rekanan"
        // The down-payment note is added only when totalDp is positive.
        val ket = "Fee final titip" + if (totalDp > 0.0) " (DP ${totalDp.formatThousandSeparator()})" else ""
        // A deltaFee of zero makes both lines too small, so no journal is written.
        tulisJurnal(jurnalHeadDao, jurnalDetailDao, noSpk, tanggal, "PRD-TITIP-FEE", ket, userId, pasangan(jadi, hutang, deltaFee))
    }

    /**
     * Tutup SPK titip: sisa HPP kain [sisaHppKain] yang belum masuk hasil pindah dari persediaan bahan
     * ke barang jadi; [selisih] ke akun selisih produksi (lawannya juga persediaan bahan).
     */
    suspend fun createTitipCloseJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        sisaHppKain: Double,
        selisih: Double,
        userId: String = ""
    ) {
        val bahan = getAkun(connectedAccountDao, FUNC_BAHAN_BAKU, "1111031005") to "Persediaan Bahan Baku"
        val jadi = getAkun(connectedAccountDao, FUNC_BARANG_JADI, "1111031007") to "Persediaan Barang Jadi"
        val akunSelisih = getAkun(connectedAccountDao, FUNC_SELISIH, "5511011009") to "Selisih Produksi"
        // Both pairs credit raw materials and are not netted. Example: sisa 500 and selisih -50
        // give debit finished 500, credit raw 500, debit raw 50, credit variance 50, with
        // totalDebet 550.
        tulisJurnal(
            jurnalHeadDao, jurnalDetailDao, noSpk, tanggal, "PRD-TITIP-TUTUP", "Tutup SPK titip", userId,
            pasangan(jadi, bahan, sisaHppKain) + pasangan(akunSelisih, bahan, selisih),
        )
    }

    /**
     * Penyelesaian jaminan rekanan: utang jaminan berkurang sebesar yang [dipakai] (melunasi utang
     * jasa rekanan) dan yang [dikembalikan] (keluar dari [akunKembali]; kosong: akun BANK).
     */
    suspend fun createJaminanPenyelesaianJournal(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        noSpk: String,
        tanggal: Long,
        dipakai: Double,
        dikembalikan: Double,
        akunKembali: String,
        userId: String = ""
    ) {
        val jaminan = getAkun(connectedAccountDao, FUNC_JAMINAN, "2111011009") to "Utang Jaminan Rekanan"
        val hutang = getAkun(connectedAccountDao, FUNC_HUTANG_REKANAN, "2111011001") to "Utang Jasa Rekanan"
        // The name "Pengembalian Jaminan" is used even when the caller supplies akunKembali.
        val kembali = akunKembali.ifBlank { getAkun(connectedAccountDao, FUNC_BANK, "1111021001") } to "Pengembalian Jaminan"
        // Both pairs debit the deposit liability. Example: dipakai 300 and dikembalikan 200 reduce
        // it by 500; a zero amount drops its pair.
        tulisJurnal(
            jurnalHeadDao, jurnalDetailDao, noSpk, tanggal, "PRD-JAMINAN-SELESAI", "Penyelesaian jaminan rekanan", userId,
            pasangan(jaminan, hutang, dipakai) + pasangan(jaminan, kembali, dikembalikan),
        )
    }

    /**
     * HPP stok [kodeProduk] di [lokasi] (tak ada: baris stok pertama) menanggung [tambahan] biaya:
     * hpp baru = (hpp × stok + tambahan) / stok. Tanpa stok positif tidak ada yang diubah.
     */
    suspend fun adjustStockCost(stockDao: StockDao, kodeProduk: String, lokasi: String?, tambahan: Double) {
        // A negative addition lowers hpp; zero does nothing.
        if (tambahan == 0.0) return
        val daftar = stockDao.selectByKode(kodeProduk)
        // lokasi must match exactly, including null, before the first row is taken instead.
        val stok = daftar.firstOrNull { it.lokasi == lokasi } ?: daftar.firstOrNull() ?: return
        // A row with zero or negative stock is left unchanged, so the cost has nowhere to go.
        if (stok.stok <= 0.0) return
        // Example: hpp 100, stok 10 and tambahan 50 give (1000 + 50) / 10 = 105.
        val hppBaru = ((stok.hpp ?: 0.0) * stok.stok + tambahan) / stok.stok
        // Unlike the other stock writes here, this also raises rowVersion to at least the old
        // value plus one, even if the clock is behind, and sets isSynced to 0.
        stockDao.upsert(
            stok.copy(hpp = hppBaru, lastUpdate = System.currentTimeMillis(), rowVersion = maxOf(System.currentTimeMillis(), stok.rowVersion + 1), isSynced = 0)
        )
    }
}
