package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.LabelQueueEntity

/** Antrian cetak label harga di DB perangkat ini. */
class LabelQueueRepository(private val db: KeikoDatabase) {
    private val dao get() = db.labelQueueDao()

    suspend fun semua(): List<LabelQueueEntity> = dao.selectAll()

    /** Tambah satu label [kode]; barang yang sudah menunggu di antrian bertambah jumlahnya. */
    suspend fun tambah(kode: String, nama: String, harga: Double) {
        val ada = dao.selectBelumCetak(kode)
        dao.upsert(
            ada?.copy(qty = ada.qty + 1, namaBarang = nama, harga = harga)
                ?: LabelQueueEntity(UUID.randomUUID().toString(), kode, nama, harga, 1, 0, System.currentTimeMillis())
        )
    }

    suspend fun hapus(id: String) = dao.hapus(id)

    suspend fun ubahQty(id: String, qty: Int) = dao.ubahQty(id, qty)

    /** Hapus baris yang belum dicetak; hasilnya jumlah baris yang dihapus. */
    suspend fun kosongkanBelumCetak(): Int = dao.hapusBelumCetak()
}
