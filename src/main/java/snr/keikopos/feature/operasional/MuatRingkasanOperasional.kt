/*
 * Builds an operational summary for one period by reading the tenant database and folding rows
 * into money, trade, stock, billing and staff figures. Sales heads and dashboard queries take bare
 * dates, while purchases, expenses and manual cash take an end-of-day upper bound. Receivables,
 * payables, stock, staff count and open orders are read without the period. The attention list is
 * derived last from the finished figures.
 */
package snr.keikopos.feature.operasional

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.shared.operasional.AngkaUang
import snr.keikopos.shared.operasional.BarangTerlaris
import snr.keikopos.shared.operasional.BelanjaSupplier
import snr.keikopos.shared.operasional.DataDagang
import snr.keikopos.shared.operasional.DataOrang
import snr.keikopos.shared.operasional.DataProduksi
import snr.keikopos.shared.operasional.DataStok
import snr.keikopos.shared.operasional.DataTagihan
import snr.keikopos.shared.operasional.JalurUang
import snr.keikopos.shared.operasional.JenisPerhatian
import snr.keikopos.shared.operasional.Perhatian
import snr.keikopos.shared.operasional.RentangPeriode
import snr.keikopos.shared.operasional.RingkasanOperasional
import snr.keikopos.shared.operasional.nettoNotaBeli

/** Bagian tunai nota jual: total dikurangi non tunai dan sisa kredit. */
internal val JualHeadEntity.tunai: Double get() = (total - nonTunai - sisa).coerceAtLeast(0.0)

/**
 * Ringkasan operasional [rentang] dari tabel penjualan, pembelian, kas, biaya, stok dan gaji DB
 * tenant. Retur, produksi, ekspedisi, giro dan hitung kas kasir belum ada di program ini: angkanya
 * tetap kosong (0), bukan perkiraan.
 */
suspend fun muatRingkasanOperasional(db: KeikoDatabase, rentang: RentangPeriode, hariIni: String): RingkasanOperasional {
    val dari = rentang.dari
    val sampai = rentang.sampai
    // Appends the end-of-day time so that datetime values on the last day still fall inside the
    // range.
    val akhir = "$sampai 23:59:59"
    val dash = db.dashboardDao()
    val jual = db.jualDao().selectHeads(0, dari, sampai)
    // The first argument picks the set of sales heads: 0 feeds the revenue figures, and 1 is
    // counted as void.
    val batal = db.jualDao().selectHeads(1, dari, sampai)
    val beli = db.beliDao().selectHeadsByPeriod(dari, akhir)
    val biaya = db.biayaOperasionalDao().selectRiwayat(dari, akhir, "")
    val kasMasuk = db.kasMasukDao().selectRiwayat(dari, akhir, "")
    val kasKeluar = db.kasKeluarDao().selectRiwayat(dari, akhir, "")
    val dp = dash.uangMukaSupplier(dari, sampai)
    // True for KAS or TUNAI in any letter case. A null method is not cash.
    fun tunai(metode: String?) = metode.equals("KAS", ignoreCase = true) || metode.equals("TUNAI", ignoreCase = true)

    val omzet = jual.sumOf { it.total }
    // Gross profit comes from the dashboard's per-date sales rows, not from the sales heads above.
    val labaKotor = dash.penjualanPerTanggal(dari, sampai).sumOf { it.labaKotor }
    val totalBiaya = biaya.sumOf { it.jumlah }
    // Non-cash sales are totalled per trimmed bank name, skipping blank banks and zero amounts. A
    // bank given as " X " with 100 and as "X" with 50 gives X = 150.
    val bankMasuk = jual.filter { !it.bank.isNullOrBlank() && it.nonTunai > 0 }.groupBy { it.bank!!.trim() }.mapValues { (_, n) -> n.sumOf { it.nonTunai } }
    // Purchase and expense non-cash amounts are merged into bank-amount pairs before summing, so a
    // bank used by both gets one total. A null purchase amount counts as 0.
    val bankKeluar = (beli.filter { !it.bank.isNullOrBlank() && (it.nonTunai ?: 0.0) > 0 }.map { it.bank!!.trim() to (it.nonTunai ?: 0.0) } +
        biaya.filter { !it.bank.isNullOrBlank() && it.nonTunai > 0 }.map { it.bank!!.trim() to it.nonTunai })
        .groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
    // Cash in is each sale's cash part, floored at 0 (1000 − 300 − 200 = 500), plus manual cash
    // in. Cash out adds purchase cash, expense cash, manual cash out and only the supplier down
    // payments paid in cash. The average per nota is 0 when there are no sales, and a bank seen on
    // one side only gets 0 on the other.
    val uang = AngkaUang(
        omzet = omzet,
        jumlahNota = jual.size,
        rataNota = if (jual.isNotEmpty()) omzet / jual.size else 0.0,
        labaKotor = labaKotor,
        biayaOperasional = totalBiaya,
        labaBersih = labaKotor - totalBiaya,
        tunaiMasuk = jual.sumOf { it.tunai } + kasMasuk.sumOf { it.jumlah },
        tunaiKeluar = beli.sumOf { it.tunai ?: 0.0 } + biaya.sumOf { it.tunai } + kasKeluar.sumOf { it.jumlah } +
            dp.filter { tunai(it.metode) }.sumOf { it.jumlah },
        kasMasukManual = kasMasuk.sumOf { it.jumlah },
        kasKeluarManual = kasKeluar.sumOf { it.jumlah },
        uangMukaSupplier = dp.sumOf { it.jumlah },
        kreditBelumCair = jual.sumOf { it.sisa },
        jalur = (bankMasuk.keys + bankKeluar.keys).sorted().map { kode ->
            JalurUang(kode, kode, bankMasuk[kode] ?: 0.0, bankKeluar[kode] ?: 0.0)
        },
    )

    val pesanan = db.jualOrderDao().selectHeads(1)
    // Purchases group under namaSupplier when it is non-null, else the supplier code, else "(tanpa
    // supplier)". Groups are ordered by net value, largest first.
    val dagang = DataDagang(
        voidJumlah = batal.size,
        voidNilai = batal.sumOf { it.total },
        pesananBelumTerkirim = pesanan.size,
        terlaris = dash.barangTerlaris(dari, sampai, 10).map { BarangTerlaris(it.kode, it.nama, it.qty, it.nilai) },
        belanjaPerSupplier = beli.groupBy { it.namaSupplier ?: it.supplier.ifBlank { "(tanpa supplier)" } }
            .map { (nama, nota) -> BelanjaSupplier(nama, nota.size, nota.sumOf { nettoNotaBeli(it) }) }
            .sortedByDescending { it.nilai },
    )

    val stokAktif = db.stockDao().selectAllList().filter { it.isDeleted == 0 }
    // Rows sharing a kode are summed first, so the thresholds below apply per item: rows of 3 and
    // 4 give 7.
    val stokPerBarang = stokAktif.groupBy { it.kode }.mapValues { (_, b) -> b.sumOf { it.stok } }
    val unitPerStatus = db.barangUnitDao().selectAllList().filter { it.isDeleted == 0 }.groupingBy { it.status }.eachCount()
    // A per-item total of 5 counts as running low, 5.5 as none of the three, 0 as zero, and any
    // negative value as minus. Stock value uses each row's hpp, or 0 when it is null.
    val stok = DataStok(
        nilaiStok = stokAktif.sumOf { it.stok * (it.hpp ?: 0.0) },
        menipis = stokPerBarang.count { it.value > 0 && it.value <= 5.0 },
        minus = stokPerBarang.count { it.value < 0 },
        nol = stokPerBarang.count { it.value == 0.0 },
        unitTersedia = unitPerStatus["TERSEDIA"] ?: 0,
        unitTerjual = unitPerStatus["TERJUAL"] ?: 0,
        unitWip = unitPerStatus["WIP"] ?: 0,
    )

    val tagihan = DataTagihan(
        piutangSaldo = dash.saldoPiutang(""),
        piutangJatuhTempo = dash.saldoPiutang(hariIni),
        hutangSaldo = dash.saldoHutang(),
    )

    // Compares the first ten characters as text, so dates must be written year-month-day to order
    // correctly. A null date is outside the range.
    fun dalam(tgl: String?) = tgl != null && tgl.take(10) >= dari && tgl.take(10) <= sampai
    val gaji = db.gajiDao().selectBayar().filter { it.isDeleted == 0 }
    // Only salary paid is limited to the period. Outstanding cash advance is all non-deleted
    // advances minus all salary deductions for advances, e.g. 500 − 200 = 300.
    val orang = DataOrang(
        jumlahKaryawan = db.karyawanDao().selectAll().count { it.isDeleted == 0 },
        gajiDibayar = gaji.filter { dalam(it.tanggal) }.sumOf { it.jumlah ?: 0.0 },
        kasBonOutstanding = db.gajiDao().selectKasBon().filter { it.isDeleted == 0 }.sumOf { it.jumlah ?: 0.0 } - gaji.sumOf { it.potongBon ?: 0.0 },
    )

    // Overdue receivables take precedence: the plain unpaid item is added only when nothing is
    // overdue, so at most one receivable item appears.
    val perhatian = buildList {
        if (stok.minus > 0) add(Perhatian(JenisPerhatian.STOK_PERLU_DICEK, "Stok minus", "${stok.minus} barang bersaldo stok di bawah nol."))
        if (tagihan.piutangJatuhTempo > 0) add(Perhatian(JenisPerhatian.PIUTANG_JATUH_TEMPO, "Piutang jatuh tempo", "Sisa piutang yang sudah lewat jatuh tempo.", tagihan.piutangJatuhTempo))
        else if (tagihan.piutangSaldo > 0) add(Perhatian(JenisPerhatian.PIUTANG_BELUM_LUNAS, "Piutang belum lunas", "Sisa piutang pelanggan.", tagihan.piutangSaldo))
        if (pesanan.isNotEmpty()) add(Perhatian(JenisPerhatian.PESANAN_MENGGANTUNG, "Pesanan belum jadi nota", "${pesanan.size} pesanan masih terbuka.", pesanan.sumOf { it.total }))
    }
    return RingkasanOperasional(uang, dagang, stok, DataProduksi(), tagihan, orang, perhatian)
}
