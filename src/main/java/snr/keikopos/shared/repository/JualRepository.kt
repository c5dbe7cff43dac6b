package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserStok
import snr.keikopos.db.dao.tandaiStatus
import snr.keikopos.db.entities.JualVoidEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.util.DateTimeUtils

/**
 * Nota penjualan di DB tenant. Menyimpan nota mengurangi stok tiap baris di lokasinya (qty satuan
 * dasar, juga stok variannya) dan menandai unitnya TERJUAL; membatalkan (void) mengembalikan
 * keduanya dan mencatat alasannya di JualVoid. Keranjang yang di-pending disimpan di TempTransaksi.
 */
class JualRepository(private val db: KeikoDatabase) {
    private val dao get() = db.jualDao()

    /** Nomor nota berikutnya hari ini: PJ-yyMMdd-0001, PJ-yyMMdd-0002, … */
    suspend fun nextNoTrx(): String {
        val prefix = "PJ-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "-"
        val akhir = dao.noTrxTerakhir(prefix)?.removePrefix(prefix)?.toIntOrNull() ?: 0
        return prefix + (akhir + 1).toString().padStart(4, '0')
    }

    suspend fun getHead(noTrx: String): JualHeadModel? = dao.selectHeadByNoTrx(noTrx)?.toModel()

    suspend fun getDetails(noTrx: String): List<JualDetailModel> = dao.selectDetails(noTrx).map { it.toModel() }

    /** Nota aktif bertanggal [dari]..[sampai] (bagian tanggal "yyyy-MM-dd" yang dibandingkan). */
    suspend fun getHeadsByPeriod(dari: String, sampai: String): List<JualHeadModel> =
        dao.selectHeads(0, dari.take(10), sampai.take(10)).reversed().map { it.toModel() }

    /** Halaman [page] nota berlaku terbaru bertanggal [startDate]..[endDate], [itemsPerPage] per halaman. */
    suspend fun getRecentSales(page: Int, itemsPerPage: Int, startDate: String, endDate: String): PagedResultModel<JualHeadModel> {
        val semua = dao.selectHeads(0, startDate.take(10), endDate.take(10))
        return PagedResultModel(semua.drop((page - 1) * itemsPerPage).take(itemsPerPage).map { it.toModel() }, semua.size, page, itemsPerPage)
    }

    /** Nota bertanggal [dari]..[sampai] (yyyy-MM-dd): yang berlaku, atau yang batal bila [terhapus]. */
    suspend fun getHistory(dari: String, sampai: String, terhapus: Boolean): List<JualHeadModel> =
        dao.selectHeads(if (terhapus) 1 else 0, dari, sampai).map { it.toModel() }

    /**
     * Simpan nota [head] dengan [details], kurangi stok tiap baris di lokasinya dan tandai unitnya
     * TERJUAL. Nota bernomor sama tidak boleh disimpan dua kali. Bila nota berasal dari sales order
     * ([JualHeadModel.noOrder]), order itu ditutup dengan nomor nota ini.
     */
    suspend fun saveJual(head: JualHeadModel, details: List<JualDetailModel>): JualHeadModel {
        require(details.isNotEmpty()) { "Keranjang masih kosong." }
        val now = System.currentTimeMillis()
        val simpan = head.copy(rowVersion = now, isDeleted = 0)
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                require(dao.selectHeadByNoTrx(head.noTrx) == null) { "Nota ${head.noTrx} sudah tersimpan." }
                dao.upsertHead(simpan.toEntity())
                dao.upsertDetails(details.mapIndexed { i, d ->
                    d.copy(id = "${head.noTrx}-${i + 1}", idTrx = head.noTrx, no = i + 1).toEntity().copy(rowVersion = now)
                })
                geserStokNota(head.noTrx, head.lokasi, -1)
                head.noOrder?.takeIf { it.isNotBlank() }?.let { noOrder ->
                    db.jualOrderDao().selectHeadByNoOrder(noOrder)?.let {
                        db.jualOrderDao().upsertHead(it.copy(status = "CLOSED", noTrx = head.noTrx, rowVersion = maxOf(now, it.rowVersion + 1), isSynced = 0))
                    }
                }
            }
        }
        return simpan
    }

    /**
     * Batalkan nota [noTrx] dengan [alasan] (wajib): stok barisnya dikembalikan (unitnya TERSEDIA
     * lagi), nota ditandai batal, dan pembatalan dicatat di JualVoid atas nama [operatorId].
     */
    suspend fun voidJual(noTrx: String, alasan: String, operatorId: String) {
        require(alasan.isNotBlank()) { "Alasan pembatalan wajib diisi." }
        val now = System.currentTimeMillis()
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadByNoTrx(noTrx) ?: throw IllegalArgumentException("Nota $noTrx tidak ditemukan.")
                require(head.isDeleted == 0) { "Nota $noTrx sudah dibatalkan." }
                geserStokNota(noTrx, head.lokasi, 1)
                dao.upsertHead(head.copy(isDeleted = 1, alasanVoid = alasan, rowVersion = maxOf(now, head.rowVersion + 1), isSynced = 0))
                db.jualVoidDao().upsert(
                    JualVoidEntity(
                        id = "JV-VOID-$noTrx-$now", type = "VOID", noBukti = noTrx, hargaJual = head.total,
                        customer = head.namaCustomer, operatorId = operatorId, approverId = operatorId,
                        keterangan = alasan, createdAt = DateTimeUtils.getCurrentDateTimeString(), rowVersion = now,
                    )
                )
            }
        }
    }

    /** Pulihkan nota batal [noTrx]: stok barisnya dikurangi lagi (unitnya TERJUAL lagi) dan nota berlaku kembali. */
    suspend fun restoreJual(noTrx: String) {
        val now = System.currentTimeMillis()
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadByNoTrx(noTrx) ?: throw IllegalArgumentException("Nota $noTrx tidak ditemukan.")
                require(head.isDeleted == 1) { "Nota $noTrx tidak batal." }
                geserStokNota(noTrx, head.lokasi, -1)
                dao.upsertHead(head.copy(isDeleted = 0, alasanVoid = null, rowVersion = maxOf(now, head.rowVersion + 1), isSynced = 0))
            }
        }
    }

    /**
     * Stok baris nota [noTrx] keluar ([arah] -1) atau masuk lagi (1) di lokasinya (baris tanpa
     * lokasi: [lokasiNota]); unit baris jadi TERJUAL atau TERSEDIA lagi, stok variannya ikut bergeser.
     */
    private suspend fun geserStokNota(noTrx: String, lokasiNota: String?, arah: Int) {
        val now = System.currentTimeMillis()
        for (d in dao.selectDetails(noTrx)) {
            val kode = d.kodeBarang ?: continue
            if (d.jenis == JENIS_PPOB) continue
            val qty = arah * (d.qty ?: 0.0)
            db.stockDao().geserStok(kode, d.lokasi ?: lokasiNota.orEmpty(), qty)
            db.barangUnitDao().tandaiStatus(d.unitId, if (arah < 0) "TERJUAL" else "TERSEDIA")
            d.varianId?.let { db.barangVarianDao().selectById(it) }?.let { db.barangVarianDao().updateStok(it.id, it.stok + qty, maxOf(now, it.rowVersion + 1)) }
        }
    }

    /** Sisa piutang customer [kode] dari nota penjualan yang berlaku. */
    suspend fun saldoPiutang(kode: String): Double = dao.saldoPiutang(kode)

    // ── Pending ─────────────────────────────────────────────────────────────────────────────────

    /** Keranjang yang di-pending, terbaru dulu. */
    suspend fun getPending(): List<PendingJual> = db.tempTransaksiDao().selectAll().map {
        val isi = json.decodeFromString<IsiPending>(it.isiJson)
        PendingJual(it.id, it.noTrx, it.waktu, it.customer, it.namaCustomer, it.total, isi.baris.map { b -> b.keModel() })
    }

    /** Simpan keranjang [items] sebagai pending dengan nomor [noTrx]. */
    suspend fun savePending(noTrx: String, customer: String?, namaCustomer: String?, userId: String?, items: List<JualDetailModel>) {
        val isi = IsiPending(items.map { BarisPending.dari(it) })
        db.tempTransaksiDao().upsert(
            TempTransaksiEntity(
                id = "TMP-$noTrx", noTrx = noTrx, waktu = DateTimeUtils.getCurrentDateTimeString(), customer = customer,
                namaCustomer = namaCustomer, userId = userId, total = items.sumOf { it.subTotal ?: 0.0 },
                jumlahItem = items.size, isiJson = json.encodeToString(isi),
            )
        )
    }

    suspend fun deletePending(id: String) = db.tempTransaksiDao().delete(id)

    companion object {
        /** Jenis baris produk PPOB/prabayar: tidak berstok. */
        const val JENIS_PPOB = "PPOB"
        private val json = Json { ignoreUnknownKeys = true }
    }
}

/** Keranjang pending yang bisa dilanjutkan. */
data class PendingJual(
    val id: String,
    val noTrx: String,
    val waktu: String,
    val customer: String?,
    val namaCustomer: String?,
    val total: Double,
    val items: List<JualDetailModel>,
)

@Serializable
private data class IsiPending(val baris: List<BarisPending>)

@Serializable
private data class BarisPending(
    val id: String, val idTrx: String, val waktu: String? = null, val no: Int = 0, val jenis: String? = null,
    val kodeBarang: String? = null, val namaBarang: String? = null, val hpp: Double? = null, val harga: Double? = null,
    val discount: Double? = null, val qty: Double? = null, val satuan: String? = null, val subHpp: Double? = null,
    val subTotal: Double? = null, val subDiscount: Double? = null, val bkp: Int = 1, val pointEnabled: Int? = 1,
    val baseSatuan: String? = null, val konversi: Double? = 1.0, val lokasi: String? = null, val varianId: String? = null,
    val unitId: String? = null, val noBatch: String? = null, val tglExpired: String? = null,
) {
    fun keModel() = JualDetailModel(
        id, idTrx, waktu, no, jenis, kodeBarang, namaBarang, hpp, harga, discount, qty, satuan, subHpp, subTotal,
        subDiscount, bkp, pointEnabled, baseSatuan, konversi, lokasi, varianId, unitId, noBatch, tglExpired,
    )

    companion object {
        fun dari(d: JualDetailModel) = BarisPending(
            d.id, d.idTrx, d.waktu, d.no, d.jenis, d.kodeBarang, d.namaBarang, d.hpp, d.harga, d.discount, d.qty, d.satuan,
            d.subHpp, d.subTotal, d.subDiscount, d.bkp, d.pointEnabled, d.baseSatuan, d.konversi, d.lokasi, d.varianId,
            d.unitId, d.noBatch, d.tglExpired,
        )
    }
}
