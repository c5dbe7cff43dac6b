package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.entities.KasMasukEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.toModel

/** Sumber data laporan penjualan; rentang tanggal "yyyy-MM-dd" (jam diabaikan). */
class SumberDataLaporan(private val db: KeikoDatabase = DatabaseHelper.database) {
    /** Nota jual yang berlaku bertanggal di [dari, sampai]. */
    suspend fun jualHeads(dari: String, sampai: String): List<JualHeadEntity> =
        db.jualDao().selectHeads(0, dari.take(10), sampai.take(10))

    /** Baris nota jual [noTrx]. */
    suspend fun jualDetails(noTrx: List<String>): List<JualDetailModel> = noTrx.flatMap { db.jualDao().selectDetails(it) }.map { it.toModel() }

    /** Baris nota jual yang berlaku bertanggal di [dari, sampai]. */
    suspend fun jualDetailsPeriode(dari: String, sampai: String): List<JualDetailEntity> =
        db.jualDao().selectDetailsPeriode(dari.take(10), sampai.take(10))

    /** Nota beli yang berlaku bertanggal di [dari, sampai], urut tanggal. */
    suspend fun beliHeads(dari: String, sampai: String): List<BeliHeadEntity> =
        db.beliDao().selectHeadsByPeriod(dari.take(10), sampai.take(10) + " 23:59:59")

    /** Baris nota beli [noTrx] yang berlaku. */
    suspend fun beliDetails(noTrx: List<String>): List<BeliDetailEntity> =
        if (noTrx.isEmpty()) emptyList() else db.beliDao().selectDetailsIn(noTrx)

    /** Baris nota beli barang [kode] dari nota yang berlaku bertanggal di [dari, sampai]. */
    suspend fun beliDetailsBarang(kode: String, dari: String, sampai: String): List<BeliDetailEntity> =
        beliDetails(beliHeads(dari, sampai).map { it.noTrx }).filter { it.kodeBarang == kode }

    /** Semua nota beli yang berlaku. */
    suspend fun beliSemuaHeads(): List<BeliHeadEntity> = db.beliDao().selectAllHeadList()

    /** Nota beli yang berlaku sampai [sampai], sejak [awal] bila ada (null = tanpa batas awal). */
    suspend fun stokHistBeliHead(awal: String?, sampai: String): List<BeliHeadEntity> =
        db.beliDao().selectHeadsByPeriod(awal.orEmpty().take(10), sampai.take(10) + " 23:59:59")

    /** Nota beli yang berlaku bertanggal sampai [sampai] (hutang expedisi dipilah pemanggil). */
    suspend fun beliHutangExpedisi(sampai: String): List<BeliHeadEntity> = stokHistBeliHead(null, sampai)

    /** Pembayaran expedisi yang berlaku bertanggal di [dari, sampai]. */
    suspend fun bayarExpedisiPeriode(dari: String, sampai: String): List<HutangExpedisiEntity> =
        db.hutangExpedisiDao().selectPeriode(dari.take(10), sampai.take(10) + " 23:59:59")

    /** Pembayaran expedisi yang berlaku bertanggal sampai [sampai]. */
    suspend fun bayarHutangExpedisi(sampai: String): List<HutangExpedisiEntity> = bayarExpedisiPeriode("", sampai)

    /** Baris nota beli [noTrx] yang berlaku, per nomor nota. */
    suspend fun beliDetailsPerNota(noTrx: List<String>): Map<String, List<BeliDetailEntity>> =
        beliDetails(noTrx).groupBy { it.noTrx }

    /** Baris pembayaran hutang yang berlaku bertanggal sampai [sampai], sejak [awal] bila ada. */
    suspend fun daftarHutang(awal: String?, sampai: String): List<HutangEntity> =
        db.hutangDao().selectRiwayat(awal.orEmpty().take(10), sampai.take(10), "")

    /** Baris penerimaan piutang yang berlaku bertanggal sampai [sampai], sejak [awal] bila ada. */
    suspend fun daftarPiutang(awal: String?, sampai: String): List<PiutangEntity> =
        db.piutangDao().selectRiwayat(awal.orEmpty().take(10), sampai.take(10), "")

    /** Kas masuk yang berlaku bertanggal di [dari, sampai]. */
    suspend fun kasMasuk(dari: String, sampai: String): List<KasMasukEntity> =
        db.kasMasukDao().selectRiwayat(dari.take(10), sampai.take(10) + " 23:59:59", "")

    /** Kas keluar yang berlaku bertanggal di [dari, sampai]. */
    suspend fun kasKeluar(dari: String, sampai: String): List<KasKeluarEntity> =
        db.kasKeluarDao().selectRiwayat(dari.take(10), sampai.take(10) + " 23:59:59", "")
}
