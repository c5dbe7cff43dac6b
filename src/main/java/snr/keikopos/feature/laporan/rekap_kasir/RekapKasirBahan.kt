package snr.keikopos.feature.laporan.rekap_kasir

import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import snr.keikopos.feature.laporan.penjualan.pisahAkunBank
import snr.keikopos.feature.transaksi.penjualan.logic.NotaPembayaran
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.shared.repository.RepositorySwitcher
import kotlin.time.Clock
import kotlin.time.ExperimentalTime

// Rekap kasir — bahan mentah: ambil dokumen transaksi per rentang tanggal.

private const val BATAS_BARIS = 20_000

/** Akhir rentang tgl_bayar (hari ini 23:59:59) — untuk cek pelunasan sesudah rentang. */
@OptIn(ExperimentalTime::class)
private fun akhirRentangPelunasan(): String {
    // The upper bound is today's end in the device time zone, so payments stamped with a later
    // date are not counted as after-range settlements.
    val hari = Clock.System.todayIn(TimeZone.currentSystemDefault())
    return "$hari 23:59:59"
}

/** Bawa rentang tgl (YYYY-MM-DD) ke batas string waktu agar SERTA transaksi di hari yang sama ikut
 *  sertakan (string waktu "2026-05-07 12:00" > batas "2026-05-07" kalau tanpa jam). */
private fun awalHari(dari: String): String = dari.take(10)
/**
 * Comparison is on strings, so the "YYYY-MM-DD HH:MM:SS" format must hold for every source;
 * "2026-05-07 12:00" sorts above "2026-05-07" but below "2026-05-07 23:59:59".
 */
private fun akhirHari(sampai: String): String = "${sampai.take(10)} 23:59:59"

/** Bank/metode non-tunai: tampilkan nama rek-nya saja tanpa kode COA (mis. "9999 | BCA" → "BCA"). */
private fun namaBank(bank: String?): String {
    val (kode, nama) = pisahAkunBank(bank)
    return nama.ifBlank { kode }
}

/** Kumpulkan SELURUH dokumen transaksi pada rentang (rekap = SEMUA transaksi, tanpa filter PoS). */
@Suppress("LongMethod")
suspend fun muatDokumenRekap(
    switcher: RepositorySwitcher,
    dari: String,
    sampai: String,
): List<DokumenRekap> {
    val awal  = awalHari(dari)
    val akhir = akhirHari(sampai)
    val sumber = switcher.sumberDataLaporan
    val list = ArrayList<DokumenRekap>()

    // Piutang dimuat LEBIH AWAL: dipakai (1) baris PIUTANG, (2) penandaan pelunasan di NOTA JUAL
    // (sisa faktur = faktur − bayar piutang terkait). Bayar piutang DALAM rentang
    // + piutang SESUDAH rentang (untuk hitung sisa pada rentang).
    val piutangRentang = sumber.daftarPiutang(awal, akhir)
    // Only rows with a jualId can be matched to a sales note; the rest still appear as PIUTANG
    // rows below but do not reduce any invoice balance. Several payments on one note are summed,
    // e.g. 30.000 + 20.000 gives 50.000.
    val pelunasanDalamRentang: Map<String, Double> = piutangRentang
        .filter { it.isDeleted == 0 && !it.jualId.isNullOrBlank() }
        .groupBy { it.jualId!! }.mapValues { (_, v) -> v.sumOf { it.bayar ?: 0.0 } }
    // Piutang SESUDAH rentang — dipakai HANYA untuk "sisa lunas setelah periode" (rekap periode
    // tak berubah walau nota dilunasi nanti). `catch` agar hasil rekap tetap muncul: tanpa ini
    // exception membatalkan seluruh rekap.
    val pelunasanSesudahRentang: Map<String, Double> = try {
        // This runs even when the range already ends today or later; then only rows after akhir
        // and up to today's end are returned.
        val s = akhirRentangPelunasan()
        // The query starts at akhir itself, so the strict "> akhir" filter drops rows stamped
        // exactly at the range end; those were already counted in pelunasanDalamRentang, and
        // without it a payment would be counted in both maps.
        sumber.daftarPiutang(akhir, s)
            .filter { it.isDeleted == 0 && !it.jualId.isNullOrBlank() && (it.tanggal ?: "") > akhir }
            .groupBy { it.jualId!! }.mapValues { (_, v) -> v.sumOf { it.bayar ?: 0.0 } }
    } catch (e: Exception) {
        println("[RekapKasir] gagal memuat pelunasan sesudah rentang: ${e.message}")
        emptyMap()
    }

    // tunaiMasukLaci is called twice with the same arguments, once for the label and once for the
    // amount; both must stay in step if one is changed.
    sumber.jualHeads(awal, akhir).forEach { h ->
        // PENJUALAN: uang bersih masuk LACI = TUNAI − KEMBALIAN (nonTunai/pointPay bukan uang laci).
        list.add(DokumenRekap(
            jenis        = JenisDokumen.JUAL,
            noTrx        = h.noTrx,
            tanggal      = h.tanggal,
            userId       = h.userId,
            namaPartner  = h.namaCustomer?.takeIf { it.isNotBlank() } ?: "UMUM",
            caraBayar    = labelCaraBayar(
                NotaPembayaran.tunaiMasukLaci(h.bayar, h.nonTunai, h.pointPay, h.kembali), h.nonTunai ?: 0.0,
                h.pointPay ?: 0.0, bank = namaBank(h.bank),
            ),
            tunaiMasuk   = NotaPembayaran.tunaiMasukLaci(h.bayar, h.nonTunai, h.pointPay, h.kembali),
            nonTunaiMasuk    = h.nonTunai ?: 0.0,
            pointPayMasuk = h.pointPay ?: 0.0,
            total        = h.total,
            // Sisa lunas SAMPAI akhir rentang: 0 bila dilunasi s.d. periode; kembali berutang bila
            // baru dilunasi SESUDAH rentang (rekap periode ini tak berubah oleh pelunasan kemudian).
            sisaFaktur   = sisaAkhirRentang(
                sisaHariIni  = h.sisa,
                totalBayar   = h.total,
                bayar        = h.bayar,
                pelunasanDalamRentang   = pelunasanDalamRentang[h.id] ?: 0.0,
                pelunasanSesudahRentang = pelunasanSesudahRentang[h.id] ?: 0.0,
            ),
        ))
    }

    // Purchase total here is net of both item discount and closing discount, e.g. 100.000 − 5.000
    // − 2.000 = 93.000.
    sumber.beliHeads(awal, akhir).forEach { b ->
        list.add(DokumenRekap(
            jenis        = JenisDokumen.BELI,
            noTrx        = b.noTrx,
            tanggal      = b.tanggal,
            userId       = b.userId,
            namaPartner  = b.namaSupplier?.takeIf { it.isNotBlank() } ?: "-",
            caraBayar    = labelCaraBayar(b.tunai ?: 0.0, b.nonTunai ?: 0.0, bank = namaBank(b.bank)),
            tunaiMasuk   = b.tunai ?: 0.0,
            nonTunaiMasuk= b.nonTunai ?: 0.0,
            total        = (b.total ?: 0.0) - (b.discount ?: 0.0) - (b.discAkhir ?: 0.0),
        ))
    }

    // Piutang = pelunasan piutang pada rentang.
    piutangRentang.forEach { p ->
        list.add(DokumenRekap(
            jenis = JenisDokumen.PIUTANG,
            noTrx = p.noTrx, tanggal = p.tanggal,
            userId = p.userId, namaPartner = p.namaCustomer?.takeIf { it.isNotBlank() } ?: p.customer.orEmpty(),
            keterangan = p.keterangan.orEmpty(),
            caraBayar = labelCaraBayar(p.tunai ?: 0.0, p.nonTunai ?: 0.0, noBG = p.noBG, bank = namaBank(p.bank)),
            tunaiMasuk = p.tunai ?: 0.0, nonTunaiMasuk = p.nonTunai ?: 0.0,
            // Nominal dokumen = yang BETUL2 dibayar (uang masuk), BUKAN piutang asli.
            total = p.bayar ?: 0.0,
        ))
    }
    // Same shape as PIUTANG: total is the amount actually paid, not the original debt.
    sumber.daftarHutang(awal, akhir).forEach { h ->
        list.add(DokumenRekap(
            jenis = JenisDokumen.HUTANG,
            noTrx = h.noTrx, tanggal = h.tanggal,
            userId = h.userId, namaPartner = h.namaSupplier?.takeIf { it.isNotBlank() } ?: h.supplier.orEmpty(),
            keterangan = h.keterangan.orEmpty(),
            caraBayar = labelCaraBayar(h.tunai ?: 0.0, h.nonTunai ?: 0.0, noBG = h.noBG, bank = namaBank(h.bank)),
            tunaiMasuk = h.tunai ?: 0.0, nonTunaiMasuk = h.nonTunai ?: 0.0,
            total = h.bayar ?: 0.0,   // bayar = yang benar2 dibayar
        ))
    }

    // Kas Masuk & Kas Keluar: tunai laci.
    sumber.kasMasuk(awal, akhir).forEach { k ->
        list.add(DokumenRekap(
            jenis = JenisDokumen.KAS_MASUK, noTrx = k.noTrx, tanggal = k.tanggal, userId = k.userId,
            namaPartner = k.keterangan, caraBayar = "Tunai",
            tunaiMasuk = k.jumlah, total = k.jumlah,
        ))
    }
    // Kept positive like KAS_MASUK; any consumer summing tunaiMasuk must subtract by jenis,
    // otherwise cash out would raise the drawer total.
    sumber.kasKeluar(awal, akhir).forEach { k ->
        list.add(DokumenRekap(
            jenis = JenisDokumen.KAS_KELUAR, noTrx = k.noTrx, tanggal = k.tanggal, userId = k.userId,
            namaPartner = k.keterangan, caraBayar = "Tunai",
            // Disimpan positif (jumlah); arah masuk/keluar laci ditentukan lewat JENIS.
            tunaiMasuk = k.jumlah, total = k.jumlah,
        ))
    }

    // Retur Jual / Retur Beli.
    val returJual  = switcher.returJualRepository
        .getPagedHistory("", 1, BATAS_BARIS, awal, akhir, showDeleted = false).items
    // Returns are capped at BATAS_BARIS rows from page 1; rows beyond that limit in the range are
    // not included.
    returJual.filter { !it.isDeleted }.forEach { r -> list.add(returRekap(r)) }
    val returBeli  = switcher.returBeliRepository
        .getPagedHistory("", 1, BATAS_BARIS, awal, akhir, showDeleted = false).items
    returBeli.filter { !it.isDeleted }.forEach { r -> list.add(returRekap(r)) }

    // Biaya Operasional (kas keluar).
    val biaya = switcher.biayaOperasionalRepository.getRiwayat(awal, akhir, "")
    // When noTrx is null the record id is used so the row still has an identifier.
    biaya.filter { it.isDeleted == 0 }.forEach { b ->
        list.add(DokumenRekap(
            jenis = JenisDokumen.BIAYA,
            noTrx = b.noTrx ?: b.id, tanggal = b.tanggal, userId = b.userId,
            namaPartner = b.namaBiaya?.takeIf { it.isNotBlank() } ?: "-", keterangan = b.keterangan.orEmpty(),
            caraBayar = labelCaraBayar(b.tunai ?: 0.0, b.nonTunai ?: 0.0, bank = namaBank(b.bank)),
            tunaiMasuk = b.tunai ?: 0.0, nonTunaiMasuk = b.nonTunai ?: 0.0, total = b.jumlah ?: 0.0,
        ))
    }

    // Pembayaran JASA (fee rekanan bayar SPK) & OVERHEAD (biaya produksi) — keluar; metode KAS masuk
    // kas harian. Gagal memuat → dianggap kosong.
    runCatching { switcher.sumberDataProduksi.bayarSemua() }.getOrElse { emptyList() }
        .filter { it.isDeleted == 0 }
        .filter { (it.tanggal?.take(10) ?: "") >= awal && (it.tanggal?.take(10) ?: "") <= akhir.take(10) }
        .forEach { p ->
            // Metode KAS = tunai; selain itu non-tunai.
            val tunai = if (p.metodeBayar.equals("KAS", true)) p.jumlah else 0.0
            // The non-cash part is clamped at zero so a negative jumlah never yields a negative
            // non-cash amount; for KAS, jumlah 50.000 gives tunai 50.000 and non-tunai 0.
            list.add(DokumenRekap(
                jenis = JenisDokumen.FEE_REKANAN, noTrx = p.noSpk,
                tanggal = p.tanggal, userId = p.userId,
                namaPartner = p.noSpk,                        // ke-NO. SPK
                keterangan = p.keterangan ?: p.jenis,
                caraBayar = labelCaraBayar(tunai, (p.jumlah - tunai).coerceAtLeast(0.0), bank = namaBank(p.kodeAkun)),
                tunaiMasuk = tunai, nonTunaiMasuk = (p.jumlah - tunai).coerceAtLeast(0.0), total = p.jumlah,
            ))
        }
    // Unlike bayarSemua, overhead also accepts TUNAI as cash and skips rows without a date or
    // user; a load failure yields no overhead rows instead of aborting the recap.
    runCatching { switcher.sumberDataProduksi.overheadSemua() }.getOrElse { emptyList() }
        .filter { it.isDeleted == 0 }
        // Data tanpa tanggal/user di-skip: tak bisa difilter rentang.
        .filter { !it.tanggal.isNullOrBlank() && !it.userId.isNullOrBlank() }
        .filter { (it.tanggal?.take(10) ?: "") >= awal && (it.tanggal?.take(10) ?: "") <= akhir.take(10) }
        .forEach { o ->
            // Metode KAS/TUNAI = tunai; selain itu non-tunai.
            val tunai = if (o.metodeBayar.equals("KAS", true) || o.metodeBayar.equals("TUNAI", true)) o.biaya else 0.0
            // Whole overhead cost is the document total; with a non-cash method, biaya 75.000
            // becomes non-tunai 75.000.
            list.add(DokumenRekap(
                jenis = JenisDokumen.OVERHEAD, noTrx = o.noSpk, tanggal = o.tanggal, userId = o.userId,
                namaPartner = o.nama, keterangan = "Overhead produksi",
                caraBayar = labelCaraBayar(tunai, (o.biaya - tunai).coerceAtLeast(0.0), bank = namaBank(o.kodeAkunBayar)),
                tunaiMasuk = tunai, nonTunaiMasuk = (o.biaya - tunai).coerceAtLeast(0.0), total = o.biaya,
            ))
        }

    // Rows come grouped by document type in the order added, not sorted by date.
    return list
}

/**
 * Two overloads share one name; the model type picks RETUR_JUAL or RETUR_BELI.
 */
private fun returRekap(r: ReturJualHeadModel) = DokumenRekap(
    jenis = JenisDokumen.RETUR_JUAL, noTrx = r.noTrx, tanggal = r.tanggal, userId = r.createdBy,
    namaPartner = r.namaCustomer?.takeIf { it.isNotBlank() } ?: r.customer.orEmpty(),
    caraBayar = labelCaraBayar(r.tunai ?: 0.0, r.nonTunai ?: 0.0, noBG = r.noBG, bank = namaBank(r.bankBG)),
    tunaiMasuk = r.tunai ?: 0.0, nonTunaiMasuk = r.nonTunai ?: 0.0, total = r.nominal ?: 0.0,
)

private fun returRekap(r: ReturBeliHeadModel) = DokumenRekap(
    jenis = JenisDokumen.RETUR_BELI, noTrx = r.noTrx, tanggal = r.tanggal, userId = r.createdBy,
    namaPartner = r.namaSupplier?.takeIf { it.isNotBlank() } ?: r.supplier.orEmpty(),
    caraBayar = labelCaraBayar(r.tunai ?: 0.0, r.nonTunai ?: 0.0, noBG = r.noBG, bank = namaBank(r.bankBG)),
    tunaiMasuk = r.tunai ?: 0.0, nonTunaiMasuk = r.nonTunai ?: 0.0, total = r.nominal ?: 0.0,
)
