package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.first
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.MutasiAkun
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.util.DateTimeUtils

/**
 * Buku besar, laba rugi dan neraca dihitung dari jurnal yang sah (tidak terhapus, tidak batal)
 * ditambah saldo awal akun. Saldo bertanda menurut saldo normal akun: akun "Debet" = debet − kredit,
 * akun "Kredit" = kredit − debet. Batas tanggal (millis) dibaca menurut zona waktu perangkat,
 * dari awal hari [from] sampai akhir hari [to].
 */
class LaporanAkuntansiRepository(private val db: KeikoDatabase) {

    private class Bagan(
        val akun: List<AkunEntity>,
        val kategori: Map<Int, String>,
        val grup: Map<Int, Pair<Int, String>>,
        val header: Map<Int, Pair<Int, String>>,
    ) {
        fun kategoriId(a: AkunEntity): Int? = header[a.headerId]?.let { grup[it.first]?.first }
        fun namaKategori(a: AkunEntity) = kategoriId(a)?.let { kategori[it] }.orEmpty()
        fun namaGrup(a: AkunEntity) = header[a.headerId]?.let { grup[it.first]?.second }.orEmpty()
        fun namaHeader(a: AkunEntity) = header[a.headerId]?.second.orEmpty()
    }

    private suspend fun bagan() = Bagan(
        db.akunDao().getAllAkun().first(),
        db.akunCategoryDao().getAllCategories().first().associate { it.id to it.nama },
        db.akunGroupDao().getAllGroups().first().associate { it.id to (it.categoryId to it.nama) },
        db.akunHeaderDao().getAllHeaders().first().associate { it.id to (it.groupId to it.nama) },
    )

    private fun bertanda(a: AkunEntity, debet: Double, kredit: Double) =
        if (a.normalPost.equals("Kredit", ignoreCase = true)) kredit - debet else debet - kredit

    private suspend fun mutasi(dari: String, sampai: String): Map<String, MutasiAkun> =
        db.jurnalDetailDao().mutasiPerAkun(dari, sampai).associateBy { it.kodeAkun }

    private fun awalHari(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10) + " 00:00:00"
    private fun akhirHari(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10) + " 23:59:59"
    private fun sebelum(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10)

    /** Saldo akun AKTIVA dan PASSIVA per akhir hari [tanggal]; laba berjalan masuk PASSIVA. */
    suspend fun getNeraca(tanggal: Long): List<NeracaItem> {
        val b = bagan()
        val m = mutasi("", akhirHari(tanggal))
        fun saldo(a: AkunEntity) = a.saldoAwal + (m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
        val items = b.akun
            .filter { b.kategoriId(it) in setOf(KATEGORI_AKTIVA, KATEGORI_PASSIVA) }
            .filter { it.isDeleted == 0 || saldo(it) != 0.0 }
            .map { NeracaItem(it.kodeAkun, it.nama, b.namaKategori(it), b.namaGrup(it), b.namaHeader(it), saldo(it)) }
        val laba = b.akun.sumOf {
            when (b.kategoriId(it)) {
                KATEGORI_PENDAPATAN -> saldo(it)
                KATEGORI_HPP, KATEGORI_BIAYA -> -saldo(it)
                else -> 0.0
            }
        }
        val namaPassiva = b.kategori[KATEGORI_PASSIVA] ?: "PASSIVA"
        return items + NeracaItem("", "Laba (Rugi) Berjalan", namaPassiva, "Modal", "Laba Berjalan", laba)
    }

    /** Pendapatan, HPP dan biaya dalam periode [from]..[to]. */
    suspend fun getLabaRugi(from: Long, to: Long): LabaRugiData {
        val b = bagan()
        val m = mutasi(awalHari(from), akhirHari(to))
        fun items(kategori: Int) = b.akun
            .filter { b.kategoriId(it) == kategori }
            .mapNotNull { a -> m[a.kodeAkun]?.let { LabaRugiItem(a.kodeAkun, a.nama, bertanda(a, it.debet, it.kredit)) } }
            .filter { it.nominal != 0.0 }
        return LabaRugiData(items(KATEGORI_PENDAPATAN), items(KATEGORI_HPP), items(KATEGORI_BIAYA))
    }

    /** Saldo awal, debet, kredit dan saldo akhir setiap akun dalam periode [from]..[to]. */
    suspend fun getNeracaMutasi(from: Long, to: Long): List<NeracaMutasiItem> {
        val b = bagan()
        val awal = mutasi("", sebelum(from))
        val periode = mutasi(awalHari(from), akhirHari(to))
        return b.akun.mapNotNull { a ->
            val saldoAwal = a.saldoAwal + (awal[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
            val d = periode[a.kodeAkun]?.debet ?: 0.0
            val k = periode[a.kodeAkun]?.kredit ?: 0.0
            if (a.isDeleted == 1 && saldoAwal == 0.0 && d == 0.0 && k == 0.0) null
            else NeracaMutasiItem(a.kodeAkun, a.nama, b.namaKategori(a), b.namaGrup(a), saldoAwal, d, k, saldoAwal + bertanda(a, d, k))
        }
    }

    /** Baris jurnal akun [kodeAkun] dalam periode, dengan saldo awal dan saldo berjalan. */
    suspend fun getBukuBesar(kodeAkun: String, from: Long, to: Long): BukuBesarInfo {
        val a = db.akunDao().selectByKodeAkun(kodeAkun) ?: throw IllegalArgumentException("Akun $kodeAkun tidak ada di CoA")
        val sebelumnya = db.jurnalDetailDao().mutasiPerAkun("", sebelum(from)).find { it.kodeAkun == kodeAkun }
        val saldoAwal = a.saldoAwal + (sebelumnya?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
        var saldo = saldoAwal
        val items = db.jurnalDetailDao().bukuBesar(kodeAkun, awalHari(from), akhirHari(to)).map {
            saldo += bertanda(a, it.debet, it.kredit)
            BukuBesarItem(it.tanggal, it.noTrx, it.keterangan, it.debet, it.kredit, saldo)
        }
        return BukuBesarInfo(a.kodeAkun, a.nama, saldoAwal, items)
    }

    companion object {
        const val KATEGORI_AKTIVA = 1
        const val KATEGORI_PASSIVA = 2
        const val KATEGORI_PENDAPATAN = 3
        const val KATEGORI_HPP = 4
        const val KATEGORI_BIAYA = 5
    }
}
