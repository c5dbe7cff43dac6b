package snr.keikopos.feature.transaksi.resto

import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel
import java.util.UUID
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.entities.OrderItemNoteEntity
import snr.keikopos.db.entities.OrderRestoranEntity
import snr.keikopos.feature.transaksi.penjualan.akunBankNota
import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppTerpakai
import snr.keikopos.util.DateTimeUtils

// ── Helpers ───────────────────────────────────────────────────────────────────

/**
 * Bangun list JualDetailModel dari cartItems (resto POS).
 * @param hppByKode  map kodeBarang → HPP; bila tidak ada, dipakai HPP dari master barang.
 */
fun bangunDetailResto(
    cartItems: List<CartItem>,
    masterByKode: Map<String, v_BarangModel?>,
    noTrx: String,
    tanggal: String,
    lokasiDefault: String,
    hppByKode: Map<String, Double> = emptyMap(),
): List<JualDetailModel> = cartItems.mapIndexed { idx, item ->
    val m   = masterByKode[item.kodeBarang]
    // HPP priority: the supplied map first, then master data, then 0.0 for items missing from
    // both.
    val hpp = hppByKode[item.kodeBarang] ?: m?.hpp ?: 0.0
    val q   = item.qty.toDouble()
    JualDetailModel(
        id          = "$noTrx-${idx + 1}",
        idTrx       = noTrx,
        waktu       = tanggal,
        no          = idx + 1,
        jenis       = m?.jenis,
        kodeBarang  = item.kodeBarang,
        namaBarang  = item.namaBarang,
        hpp         = hpp,
        harga       = item.harga,
        discount    = 0.0,
        qty         = q,
        satuan      = m?.satuan,
        subHpp      = Math.rint(hpp * q * 100.0) / 100.0,
        subTotal    = Math.rint(item.harga * q * 100.0) / 100.0,
        subDiscount = 0.0,
        bkp         = m?.bkp ?: 0,
        pointEnabled = m?.pointEnabled ?: 1,
        baseSatuan  = m?.satuan,
        konversi    = 1.0,
        lokasi      = m?.lokasi ?: lokasiDefault,
    )
}

/**
 * Action layer khusus modul resto. Resto menjual lewat tabel penjualan yang SAMA
 * dengan retail (`JualRepository.saveTransaction`), dibedakan via `OrderRestoran`
 * (nomor meja, tipe order, pelayan).
 */
object RestoOrderAction {

    private val db get() = DatabaseHelper.database
    private val jualRepository get() = RepositoryHelper.switcher.jualRepository
    private val mejaDao get() = db.mejaDao()
    private val orderRestoranDao get() = db.orderRestoranDao()
    private val orderItemNoteDao get() = db.orderItemNoteDao()
    private val jualDao get() = db.jualDao()
    private val jualVoidDao get() = db.jualVoidDao()

    /** Repository master barang, dipakai untuk lookup barang per item di [saveOrder]. */
    private val barangRepository get() = RepositoryHelper.switcher.barangRepository

    /**
     * Hitung HPP per `kodeBarang` menurut metode HPP aktif ([MetodeHppAktif]).
     * Baris stok diambil dari [lokasiDefault], atau baris stok pertama bila lokasi itu
     * tidak ada. Bila baca stok gagal, HPP dihitung tanpa data stok.
     * Hasilnya dipakai [bangunDetailResto].
     */
    private suspend fun hitungHppMenurutMetode(
        cartItems: List<CartItem>,
        masterByKode: Map<String, v_BarangModel?>,
        lokasiDefault: String
    ): Map<String, Double> {
        if (cartItems.isEmpty()) return emptyMap()
        val metode = MetodeHppAktif.sekarang()
        val out = mutableMapOf<String, Double>()
        for (item in cartItems) {
            val kode = item.kodeBarang
            // Each kode is priced once; a repeated item reuses the first result, and a blank kode
            // gets no entry, so callers must tolerate a missing key.
            if (kode.isBlank() || out.containsKey(kode)) continue
            val master = masterByKode[kode]
            val stokRow = try {
                val rows = DatabaseHelper.sumberDataStok.stockKode(kode)
                // Falls back to the first stock row of any location when the session location has
                // none; with no rows at all, stokRow is null and hppTerpakai receives null stock
                // HPP values.
                rows.firstOrNull { it.lokasi == lokasiDefault } ?: rows.firstOrNull()
            } catch (e: Exception) {
                println("[Resto] baca stok $kode gagal: ${e.message}")
                null
            }
            out[kode] = hppTerpakai(metode, master?.hpp, stokRow?.hpp, stokRow?.lastHpp)
        }
        return out
    }

    /**
     * Checkout: simpan order resto sebagai penjualan + baris orderRestoran, catatan
     * per item, dan tandai meja terisi bila order memakai meja. Mengembalikan noTrx
     * supaya UI bisa cetak nota.
     *
     * `pajakDaerah` + `service` masuk ke total nota; [ppn] disimpan terpisah.
     *
     * Kembalian dihitung dari [cashAmount] bila lebih dari nol.
     */
    suspend fun saveOrder(
        cartItems: List<CartItem>,
        meja: MejaEntity?,
        tipeOrder: String,
        namaPelayan: String,
        subtotal: Double,
        pajakDaerah: Double,
        service: Double,
        ppn: Double,
        grandTotal: Double,
        metodeBayar: String,
        jumlahBayar: Double,
        bank: String? = null,
        noKartu: String? = null,
        customer: String? = null,
        discAkhir: Double = 0.0,
        cashAmount: Double = 0.0,
        cardAmount: Double = 0.0
    ): Result<Pair<String, List<String>>> = try {
        val now = DateTimeUtils.getCurrentDateTimeString()
        // The "FB-" prefix is what loadHistory filters on to recognise resto sales in the shared
        // sales table; changing it hides new orders from history. The millisecond timestamp
        // doubles as noStruk, so two checkouts in the same millisecond would get the same number.
        val noTrx = "FB-${System.currentTimeMillis()}"

        val effectiveCash = cashAmount
        val effectiveCard = cardAmount
        // Change is computed only from the cash part, so a card-only payment always gets zero
        // change. Example: cash 100000 against grandTotal 85000 gives 15000; cash 50000 against
        // 85000 is clamped to 0, not -35000.
        val kembalian = if (effectiveCash > 0.0) {
            (effectiveCash - grandTotal).coerceAtLeast(0.0)
        } else 0.0

        // Lokasi transaksi = lokasi sesi, "TK" bila kosong.
        val restoLokasi = SessionManager.getInstance().lokasi.ifBlank { "TK" }

        // Lookup master barang sekali per kode; lookup yang gagal dicatat sebagai null.
        val masterByKode = cartItems
            .map { it.kodeBarang }
            .distinct()
            .associateWith { kode ->
                try {
                    barangRepository.getVBarangByKodePreferLokasi(kode, restoLokasi)
                } catch (e: Exception) {
                    println("[RestoOrderAction] lookup barang $kode gagal: ${e.message}")
                    null
                }
            }

        // HPP per item sesuai metode aktif, dibaca dari stok lokasi restoLokasi.
        val hppPerKodeMethod = hitungHppMenurutMetode(cartItems, masterByKode, restoLokasi)

        // Bayar = tunai + non-tunai; sisa yang belum dibayar jadi piutang.
        val sisa = Math.max(0.0, grandTotal - jumlahBayar)
        // Dasar dan tarif PPN nota menurut setelan pajak resto yang menghitung [ppn].
        val pajak = RestoTaxConfig.muat()
        val head = JualHeadModel(
            id = "JH-$noTrx",
            noTrx = noTrx,
            tanggal = now,
            customer = customer,
            userId = SessionManager.getInstance().userId ?: "",
            lokasi = restoLokasi,
            subTotal = subtotal,
            discAkhir = discAkhir,
            ppn = ppn,
            dpp = if (ppn > 0.0) (if (pajak.includeServiceDiTax) subtotal + service else subtotal) else 0.0,
            ppnRate = if (ppn > 0.0) pajak.ppnPersen else 0.0,
            total = grandTotal,
            bayar = jumlahBayar,
            nonTunai = effectiveCard,
            kembali = kembalian,
            sisa = sisa,
            metodeBayar = metodeBayar,
            bank = akunBankNota(metodeBayar, bank, effectiveCard),
            noKartu = noKartu,
        )

        val details = bangunDetailResto(cartItems, masterByKode, noTrx, now, restoLokasi, hppPerKodeMethod)

        // The header and details are saved before notes, the order row and the table status. If a
        // later step throws, the saved sale is voided again and the result is a failure.
        jualRepository.saveJual(head, details)

        try {
            // Simpan catatan per item (nomor item mulai 1) ke order_item_notes.
            cartItems.forEachIndexed { index, item ->
                if (item.catatan.isNotBlank()) {
                    orderItemNoteDao.upsert(
                        OrderItemNoteEntity(
                            id = UUID.randomUUID().toString(),
                            noTrx = noTrx,
                            itemNo = index + 1,
                            catatan = item.catatan,
                            qty = 1.0,
                            harga = 0.0,
                            createdAt = System.currentTimeMillis()
                        )
                    )
                }
            }

            orderRestoranDao.upsert(
                OrderRestoranEntity(
                    id = UUID.randomUUID().toString(),
                    noTrx = noTrx,
                    tipeOrder = tipeOrder,
                    noMeja = meja?.nomor,
                    namaPelayan = namaPelayan,
                    namaCustomer = null,
                    status = "DITERIMA",
                    tanggalOrder = now,
                    tanggalSelesai = null,
                    createdAt = System.currentTimeMillis()
                )
            )

            // Tandai meja terisi
            if (meja != null) {
                mejaDao.updateStatus(meja.id, "TERISI")
            }
        } catch (e: Exception) {
            try {
                jualRepository.voidJual(noTrx, "Gagal simpan order resto", head.userId ?: "")
            } catch (ve: Exception) {
                println("[RestoOrderAction] void $noTrx gagal: ${ve.message}")
            }
            throw e
        }

        // The second element of the pair is always an empty list here.
        Result.success(noTrx to emptyList<String>())
    } catch (e: Exception) {
        println("Error saving resto order: ${e.message}")
        e.printStackTrace()
        Result.failure(e)
    }

    /** Kosongkan meja dan hapus transaksi [noTrx] bila tidak kosong. */
    suspend fun voidOrder(meja: MejaEntity?, noTrx: String, reason: String, userId: String = ""): Result<Unit> = try {
        if (meja != null) {
            // The table is freed before the transaction is deleted, so a failed delete still
            // leaves the table marked empty.
            mejaDao.updateStatus(meja.id, "KOSONG")
        }
        if (noTrx.isNotBlank()) {
            // A blank noTrx skips the void, so this can be used to free a table alone.
            jualRepository.voidJual(noTrx, reason, userId)
        }
        Result.success(Unit)
    } catch (e: Exception) {
        println("Error voiding resto order: ${e.message}")
        e.printStackTrace()
        Result.failure(e)
    }

    /** Batalkan draft order yang belum dibayar: kosongkan meja bila ada. */
    suspend fun voidDraftOrder(meja: MejaEntity?) {
        if (meja != null) {
            mejaDao.updateStatus(meja.id, "KOSONG")
        }
    }

    /**
     * Muat riwayat transaksi resto (noTrx berawalan "FB-") dalam rentang tanggal,
     * digabung dengan order_restoran via noTrx.
     */
    suspend fun loadHistory(dari: String, sampai: String): Result<List<RestoHistoryItem>> = try {
        val heads = jualDao.selectHeads(0, dari, sampai)
            .filter { it.noTrx.startsWith("FB-") }

        // Every resto order row is loaded and matched in memory; if two rows share a noTrx, the
        // later one wins in associateBy.
        val allRestoOrders = orderRestoranDao.selectAll()
        val restoMap = allRestoOrders.associateBy { it.noTrx }

        Result.success(heads.map { head ->
            val resto = restoMap[head.noTrx]
            RestoHistoryItem(
                noTrx = head.noTrx,
                tanggal = head.tanggal.orEmpty(),
                total = head.total,
                metodeBayar = head.metodeBayar.orEmpty(),
                lunas = head.sisa <= 0.0,
                noMeja = resto?.noMeja,
                tipeOrder = resto?.tipeOrder.orEmpty(),
                namaPelayan = resto?.namaPelayan.orEmpty()
            )
        })
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Detail item satu transaksi resto untuk ditampilkan di modal riwayat. */
    suspend fun loadHistoryDetail(noTrx: String): Result<List<HistoryDetailItem>> = try {
        Result.success(jualDao.selectDetails(noTrx)
            .map { d ->
            HistoryDetailItem(
                namaBarang = d.namaBarang.orEmpty(),
                qty = d.qty ?: 0.0,
                harga = d.harga ?: 0.0,
                subTotal = d.subTotal ?: 0.0
            )
        })
    } catch (e: Exception) {
        Result.failure(e)
    }

}
