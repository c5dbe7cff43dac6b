/*
 * Builds textile and production management reports as ListReportData tables of string rows,
 * reading through the DAOs on DatabaseHelper.database. Each generator wraps its DAO calls in
 * runBlocking, so it blocks the calling thread until the queries finish. Rows flagged with a
 * nonzero isDeleted are dropped, and item names come from a map keyed by barang kode. The unit
 * reports group units by kodeBarang, load the period's purchase, sale and return details once per
 * item code, and tie each detail to a unit by comparing varianId with the unit's id. The HPP
 * report instead walks completed production orders and divides material cost by finished quantity.
 */
package snr.keikopos.feature.laporan.helper

import kotlinx.coroutines.runBlocking as runBlockingK
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.formatReportNumber

// ═══════════════════════════════════════════════════════════
// TEXTILE MANAGEMENT REPORTS
// ═══════════════════════════════════════════════════════════

// ──────────────────────────────────────────
// 1. Stok Roll Per Kode Barang
// ──────────────────────────────────────────

fun generateStokRollPerKodeProduksi(): ListReportData {
    val unitDao = DatabaseHelper.database.barangUnitDao()
    val barangDao = DatabaseHelper.database.barangDao()

    // Deleted units are removed before grouping, so an item code whose units are all deleted
    // produces no row at all.
    val rolls = runBlockingK { unitDao.selectAllList() }
        .filter { it.isDeleted == 0 }
    // Deleted or missing barang are absent from this map, so the lookup returns null and the name
    // column falls back to an empty string.
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }
        .filter { it.isDeleted == 0 }
        .associateBy { it.kode }

    // groupBy keeps the order in which each kodeBarang is first seen in the unit list, and that
    // order carries through to the report rows.
    val grouped = rolls.groupBy { it.kodeBarang }

    // Each item code becomes one row: both Units and Tersedia are the group's size, and the WIP,
    // Terjual and Habis columns are fixed at "0". For example, three units with stok 10, 20.5 and
    // 0 give Units 3, Stok formatted from 30.5, and Tersedia 3.
    val rows = grouped.map { (kodeBarang, list) ->
        val barang = barangMap[list.first().kodeBarang]
        listOf(
            kodeBarang,
            barang?.nama ?: "",
            "${list.size}",
            formatReportNumber(list.sumOf { it.stok }),
            "${list.size}",
            "0",
            "0",
            "0"
        )
    }

    return ListReportData(
        title = "STOK UNIT PER KODE BARANG",
        subtitle = "",
        headers = listOf("Kode Barang", "Nama", "Units", "Stok", "Tersedia", "WIP", "Terjual", "Habis"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 2. Mutasi Stock Per Unit (Textile)
// Shows every unit's stock movements in period
// ──────────────────────────────────────────

fun generateMutasiStockPerRoll(dari: String, sampai: String): ListReportData {
    val unitDao = DatabaseHelper.database.barangUnitDao()
    val barangDao = DatabaseHelper.database.barangDao()
    val beliDao = DatabaseHelper.database.beliDao()
    val jualDao = DatabaseHelper.database.jualDao()
    val returJualDao = DatabaseHelper.database.returJualDao()
    val returBeliDao = DatabaseHelper.database.returBeliDao()

    // Same unit and barang loading as the stock summary. Here the units stay grouped so that the
    // transaction queries run once per item code rather than once per unit.
    val rolls = runBlockingK { unitDao.selectAllList() }
        .filter { it.isDeleted == 0 }
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }
        .filter { it.isDeleted == 0 }
        .associateBy { it.kode }

    val rowsByBarang = rolls.groupBy { it.kodeBarang }
    val rows = mutableListOf<List<String>>()

    // The lambda's rolls parameter shadows the outer list and holds only this item code's units.
    rowsByBarang.forEach { (kodeBarang, rolls) ->
        val barang = barangMap[kodeBarang]

        // Pre-fetch all transactions for this barang once
        val beliDetails = runBlockingK { beliDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
        val jualDetails = runBlockingK { jualDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
        val returJualDetails = runBlockingK { returJualDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
        val returBeliDetails = runBlockingK { returBeliDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }

        // For each unit, every prefetched detail list is scanned again for entries whose varianId
        // equals the unit's id. A null qty counts as zero.
        rolls.forEach { unit ->
            val beliQty = beliDetails.filter { it.varianId == unit.id }.sumOf { it.qty ?: 0.0 }
            val jualQty = jualDetails.filter { it.varianId == unit.id }.sumOf { it.qty ?: 0.0 }
            val returJualQty = returJualDetails.filter { it.varianId == unit.id }.sumOf { it.qty ?: 0.0 }
            val returBeliQty = returBeliDetails.filter { it.varianId == unit.id }.sumOf { it.qty ?: 0.0 }

            // Masuk is purchases plus customer returns, and Keluar is sales plus returns to the
            // supplier. For example, beli 50 and retur jual 2 give masuk 52, while jual 30 and
            // retur beli 5 give keluar 35. The Stok column shows the unit's current stok and is
            // not derived from these sums.
            val masuk = beliQty + returJualQty
            val keluar = jualQty + returBeliQty

            rows.add(listOf(
                unit.kodeProduksi ?: "",
                barang?.nama ?: "",
                unit.barcode ?: "",
                formatReportNumber(unit.stok),
                unit.status,
                formatReportNumber(beliQty),
                formatReportNumber(jualQty),
                formatReportNumber(returJualQty),
                formatReportNumber(returBeliQty),
                formatReportNumber(masuk),
                formatReportNumber(keluar)
            ))
        }
    }

    return ListReportData(
        title = "MUTASI STOCK PER UNIT",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("Kode Produksi", "Nama", "Barcode", "Stok", "Status", "Beli", "Jual", "Retur Jual", "Retur Beli", "Masuk", "Keluar"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 3. Kartu Stock Per Unit (Textile)
// Shows each unit's transaction history
// ──────────────────────────────────────────

fun generateKartuStockPerRoll(kodeBarang: String, dari: String, sampai: String): ListReportData {
    val unitDao = DatabaseHelper.database.barangUnitDao()
    val barangDao = DatabaseHelper.database.barangDao()
    val beliDao = DatabaseHelper.database.beliDao()
    val jualDao = DatabaseHelper.database.jualDao()
    val returJualDao = DatabaseHelper.database.returJualDao()
    val returBeliDao = DatabaseHelper.database.returBeliDao()

    val rolls = runBlockingK { unitDao.selectByBarang(kodeBarang) }
    // When the item has no units, a one-column Info table is returned and no transaction queries
    // run.
    if (rolls.isEmpty()) {
        return ListReportData(
            title = "KARTU STOCK PER UNIT",
            subtitle = "Barang: $kodeBarang",
            headers = listOf("Info"),
            rows = listOf(listOf("Tidak ada unit ditemukan"))
        )
    }

    val barang = runBlockingK { barangDao.selectByKode(kodeBarang) }
    // When no barang matches the code, the title shows the raw kodeBarang instead of a name.
    val namaBarang = barang?.nama ?: kodeBarang

    // Pre-fetch all transactions once
    val beliDetails = runBlockingK { beliDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
    val jualDetails = runBlockingK { jualDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
    val returJualDetails = runBlockingK { returJualDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }
    val returBeliDetails = runBlockingK { returBeliDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }

    val rows = mutableListOf<List<String>>()

    // Each unit gets its own transaction list and running balance, and all units append their rows
    // to the one shared table in unit order.
    rolls.forEach { unit ->
        data class TrxItem(val tanggal: String, val noTrx: String, val tipe: String, val qty: Double)
        val trxList = mutableListOf<TrxItem>()

        trxList.addAll(beliDetails.filter { it.varianId == unit.id }.map {
            TrxItem(it.tanggal ?: "", it.noTrx, "+Beli", it.qty ?: 0.0)
        })
        trxList.addAll(jualDetails.filter { it.varianId == unit.id }.map {
            TrxItem(it.tanggal ?: "", it.noTrx, "-Jual", it.qty ?: 0.0)
        })
        trxList.addAll(returJualDetails.filter { it.varianId == unit.id }.map {
            TrxItem(it.tanggal ?: "", it.noTrx, "+Retur Jual", it.qty ?: 0.0)
        })
        trxList.addAll(returBeliDetails.filter { it.varianId == unit.id }.map {
            TrxItem(it.tanggal ?: "", it.noTrx, "-Retur Beli", it.qty ?: 0.0)
        })

        // This sorts tanggal as text, so the order is chronological only when the stored dates
        // sort that way as strings. Null dates became "" and come first. The sort is stable, so
        // entries on the same date keep the order beli, jual, retur jual, retur beli.
        trxList.sortBy { it.tanggal }

        // The saldo starts at zero for each unit, so it shows net movement within the period
        // rather than a running stock level. For example, +Beli 50 followed by -Jual 20 shows
        // saldo 50 and then 30.
        var saldo = 0.0
        trxList.forEach { trx ->
            val sign = if (trx.tipe.startsWith("+")) 1 else -1
            saldo += sign * trx.qty
            rows.add(listOf(
                unit.kodeProduksi ?: "",
                unit.barcode ?: "",
                trx.tanggal,
                trx.noTrx,
                trx.tipe,
                formatReportNumber(trx.qty),
                formatReportNumber(saldo)
            ))
        }

        // A unit with no movement in the period still gets one row: its status goes in the Tipe
        // column and its current stok in the Saldo column.
        if (trxList.isEmpty()) {
            rows.add(listOf(
                unit.kodeProduksi ?: "",
                unit.barcode ?: "",
                "-", "-", unit.status, "-", formatReportNumber(unit.stok)
            ))
        }
    }

    return ListReportData(
        title = "KARTU STOCK PER UNIT — $namaBarang",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("Kode Produksi", "Barcode", "Tanggal", "No Trx", "Tipe", "Qty", "Saldo"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 4. Penjualan Roll
// ──────────────────────────────────────────

fun generatePenjualanRoll(dari: String, sampai: String): ListReportData {
    val unitDao = DatabaseHelper.database.barangUnitDao()
    val barangDao = DatabaseHelper.database.barangDao()
    val jualDao = DatabaseHelper.database.jualDao()

    // Build unit lookup: rollId -> unit
    val rolls = runBlockingK { unitDao.selectAllList() }
        .filter { it.isDeleted == 0 }
    // This lookup lets each grouped sale detail be turned back into its unit for kodeProduksi and
    // barcode.
    val rollMap = rolls.associateBy { it.id }
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }
        .filter { it.isDeleted == 0 }
        .associateBy { it.kode }

    val rowsByBarang = rolls.groupBy { it.kodeBarang }
    val rows = mutableListOf<List<String>>()

    rowsByBarang.forEach { (kodeBarang, rollsOfBarang) ->
        val barang = barangMap[kodeBarang]
        // Sales details are fetched once per item code that has at least one non-deleted unit.
        val jualDetails = runBlockingK { jualDao.selectDetailsByBarangAndPeriode(kodeBarang, dari, sampai, null) }

        // Only details with varianId in this barang's rolls
        val rollIds = rollsOfBarang.map { it.id }.toSet()
        // Details with a null varianId, or one that is not a non-deleted unit of this item, are
        // dropped. This is why the !! in the groupBy below cannot throw.
        val detailsForRolls = jualDetails.filter { it.varianId != null && it.varianId in rollIds }

        // Group by varianId
        val grouped = detailsForRolls.groupBy { it.varianId!! }
        grouped.forEach { (rollId, details) ->
            val roll = rollMap[rollId] ?: return@forEach
            val totalQtyRoll = details.sumOf { it.qty ?: 0.0 }
            // Total Nilai sums subTotal and treats null as zero. Total Qty sums qty in the same
            // way.
            val totalNilai = details.sumOf { it.subTotal ?: 0.0 }
            // The trx numbers are de-duplicated, and the Jml Trx count below counts distinct numbers.
            // Two lines on one invoice show "1trx" with a single number listed.
            val noTrxList = details.map { it.noTrx }.distinct().joinToString(", ")
            rows.add(listOf(
                roll.kodeProduksi ?: "",
                barang?.nama ?: "",
                roll.barcode ?: "",
                formatReportNumber(totalQtyRoll),
                formatReportNumber(totalNilai),
                "${details.map { it.noTrx }.distinct().size}trx",
                noTrxList
            ))
        }
    }

    return ListReportData(
        title = "PENJUALAN ROLL",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("Kode Produksi", "Nama", "Barcode", "Total Qty", "Total Nilai", "Jml Trx", "No Trx"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 5. Laporan Stok Per Varian (Non-Textile)
// ──────────────────────────────────────────

fun generateStokPerVarian(): ListReportData {
    val varianDao = DatabaseHelper.database.barangVarianDao()
    val barangDao = DatabaseHelper.database.barangDao()

    // One row is built per non-deleted variant, in the order the DAO returns them.
    val varian = runBlockingK { varianDao.selectAllList() }
        .filter { it.isDeleted == 0 }
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }
        .filter { it.isDeleted == 0 }
        .associateBy { it.kode }

    val rows = varian.map { v ->
        val barang = barangMap[v.kodeBarang]
        // The Varian column joins nilai1 and nilai2 with " / ", leaves out nilai2 when it is null,
        // and uses an empty string for a null nilai1. For example, "Merah" and "XL" give "Merah /
        // XL".
        listOf(
            v.kodeBarang,
            barang?.nama ?: "",
            "${v.nilai1 ?: ""}" + (if (v.nilai2 != null) " / ${v.nilai2}" else ""),
            v.barcode ?: "",
            formatReportNumber(v.stok),
            formatReportNumber(v.hpp ?: 0.0)
        )
    }

    return ListReportData(
        title = "LAPORAN STOK PER VARIAN",
        subtitle = "",
        headers = listOf("Kode Induk", "Nama Induk", "Varian", "Barcode", "Stok", "HPP"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 6. Unit WIP (Titip Produksi)
// ──────────────────────────────────────────

fun generateRollWip(): ListReportData {
    val unitDao = DatabaseHelper.database.barangUnitDao()
    val barangDao = DatabaseHelper.database.barangDao()

    // Only units whose status is exactly "WIP" are listed, and deleted ones among them are then
    // dropped.
    val wipRolls = runBlockingK { unitDao.selectByStatus("WIP") }.filter { it.isDeleted == 0 }
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }
        .filter { it.isDeleted == 0 }
        .associateBy { it.kode }

    // One row per WIP unit. A null rekananWip shows "-", and a missing barang leaves the name
    // empty.
    val rows = wipRolls.map { roll ->
        val barang = barangMap[roll.kodeBarang]
        listOf(
            roll.kodeProduksi ?: "",
            barang?.nama ?: "",
            roll.barcode ?: "",
            roll.rekananWip ?: "-",
            formatReportNumber(roll.stok)
        )
    }

    return ListReportData(
        title = "UNIT WIP (DI REKANAN)",
        subtitle = "Unit yang sedang dikirim ke rekanan",
        headers = listOf("Kode Produksi", "Nama Barang", "Barcode", "Rekanan", "Stok"),
        rows = rows
    )
}

// ──────────────────────────────────────────
// 7. HPP Produk Jadi (dari Titip Produksi)
// ──────────────────────────────────────────

fun generateHppProdukJadi(dari: String, sampai: String): ListReportData {
    val spkDao = DatabaseHelper.database.productionOrderDao()
    val materialDao = DatabaseHelper.database.productionMaterialUseDao()
    val resultDao = DatabaseHelper.database.productionResultDao()
    val varianDao = DatabaseHelper.database.barangVarianDao()
    val barangDao = DatabaseHelper.database.barangDao()
    val rekananDao = DatabaseHelper.database.rekananDao()

    // Only non-deleted production orders with status exactly "COMPLETED", finished within the
    // period, are costed.
    val spkList = runBlockingK { spkDao.selectAllList() }.filter {
        // The comparison is on text: the first ten characters of each value, inclusive at both
        // ends, so any time part after them is ignored. A null tanggalSelesai becomes "", which
        // sorts before any non-empty dari.
        it.isDeleted == 0 && it.status == "COMPLETED" && it.tanggalSelesai.orEmpty().take(10) in dari.take(10)..sampai.take(10)
    }
    // Material lines reference variants by id, so this map, keyed by variant id, supplies each
    // material's hpp.
    val variantMap = runBlockingK { varianDao.selectAllList() }.filter { it.isDeleted == 0 }.associateBy { it.id }
    val barangMap = runBlockingK { barangDao.selectAllVBarang() }.filter { it.isDeleted == 0 }.associateBy { it.kode }
    val rekananMap = runBlockingK { rekananDao.selectAllList() }.filter { it.isDeleted == 0 }.associateBy { it.id }

    val rows = mutableListOf<List<String>>()

    for (spk in spkList) {
        // Materials and results are queried separately for each production order that passed the
        // filter.
        val materials = runBlockingK { materialDao.selectByNoSpk(spk.noSpk) }
        val results = runBlockingK { resultDao.selectByNoSpk(spk.noSpk) }

        // Total HPP material used
        var totalHppMaterial = 0.0
        // A material whose variant is deleted or missing adds no cost, and a null hpp counts as
        // zero. For example, 10 at hpp 5000 plus 4 at hpp 2500 gives 60000.
        for (m in materials) {
            val roll = variantMap[m.varianId]
            if (roll != null) {
                totalHppMaterial += m.qty * (roll.hpp ?: 0.0)
            }
        }

        // Total qty finished
        val totalQtyHasil = results.sumOf { it.qty }
        // This guard avoids dividing by zero. With 60000 of material and 120 units finished,
        // HPP/Unit is 500, and an order with no results shows 0.
        val hppPerUnit = if (totalQtyHasil > 0) totalHppMaterial / totalQtyHasil else 0.0

        // Lists each finished product as its name, or its code when no barang matches, followed by
        // its quantity in raw form rather than through formatReportNumber.
        val produkHasil = results.joinToString(", ") { r ->
            val name = barangMap[r.kodeProduk]?.nama ?: r.kodeProduk
            "$name (${r.qty})"
        }

        rows.add(listOf(
            spk.noSpk,
            spk.kodeProduksi ?: "-",
            rekananMap[spk.rekananId]?.nama ?: "-",
            formatReportNumber(totalHppMaterial),
            formatReportNumber(totalQtyHasil),
            formatReportNumber(hppPerUnit),
            produkHasil
        ))
    }

    return ListReportData(
        title = "HPP PRODUK JADI (TITIP PRODUKSI)",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("No SPK", "Kode Produksi", "Rekanan", "Total HPP Material", "Qty Hasil", "HPP/Unit", "Produk Jadi"),
        rows = rows
    )
}
