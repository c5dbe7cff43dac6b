/*
 * Sales-invoice header and line models, used without serialization. Functions here convert them to
 * and from their entities and convert between cart lines and sales-order lines. Line quantities
 * and prices are kept in base units, and konversi is the number of base units in one chosen
 * satuan; toString uses it to show the chosen unit. toCartModel builds line ids as noTrx-no and
 * rounds subHpp to two decimals, so hpp 1,234.567 with qty 3 gives 3,703.70. toOrderDetail builds
 * ids as noOrder-no. Neither header conversion carries sisaFaktur, so lunas on a converted model
 * depends on sisa alone.
 */
package snr.keikopos.models

import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator

/** Kepala nota penjualan; [sisaFaktur] sisa tagihan terkini nota (null = sama dengan [sisa]). */
data class JualHeadModel(
    val id: String,
    val noTrx: String,
    val tanggal: String,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val subTotal: Double = 0.0,
    val discAkhir: Double = 0.0,
    val ppn: Double = 0.0,
    val total: Double = 0.0,
    val bayar: Double = 0.0,
    val nonTunai: Double = 0.0,
    val charge: Double = 0.0,
    val pointPay: Double = 0.0,
    val kembali: Double = 0.0,
    val sisa: Double = 0.0,
    val jTempo: String? = null,
    val metodeBayar: String? = null,
    val bank: String? = null,
    val noKartu: String? = null,
    val noOrder: String? = null,
    val keterangan: String? = null,
    val alasanVoid: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val sisaFaktur: Double? = null,
    val dpp: Double = 0.0,
    val ppnRate: Double = 0.0,
) {
    /** Tagihan nota sudah terbayar penuh. */
    val lunas: Boolean get() = (sisaFaktur ?: sisa) <= 0.0
}

/**
 * Baris keranjang/nota penjualan: [qty] dalam satuan dasar, [harga] per satuan dasar,
 * [subTotal] = harga × qty − diskon baris.
 */
data class JualDetailModel(
    val id: String,
    val idTrx: String,
    val waktu: String? = null,
    val no: Int = 0,
    val jenis: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null,
    val discount: Double? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val subHpp: Double? = null,
    val subTotal: Double? = null,
    val subDiscount: Double? = null,
    val bkp: Int = 1,
    val pointEnabled: Int? = 1,
    val baseSatuan: String? = null,
    val konversi: Double? = 1.0,
    val lokasi: String? = null,
    val varianId: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
) {
    /** Satu baris tampilan keranjang: nama, qty satuan × harga = subtotal. */
    override fun toString(): String {
        // A null konversi counts as 1, which treats the line as already in base units.
        val konv = konversi ?: 1.0
        // Converts the base-unit qty back to the chosen unit; qty 24 with konversi 12 shows 2. A
        // konversi of 0 is divided as 1 so the result is not infinite.
        val qtySatuan = (qty ?: 0.0) / (if (konv == 0.0) 1.0 else konv)
        // The name falls back to kodeBarang. The shown unit price is harga times konversi, so
        // harga 1,000 per base unit with konversi 12 shows 12,000 per satuan. The total is
        // subTotal as stored, not recomputed.
        return "${namaBarang ?: kodeBarang.orEmpty()}  ${formatThousandSeparator(qtySatuan)} ${satuan.orEmpty()} × " +
            "${formatCurrency((harga ?: 0.0) * konv)} = ${formatCurrency(subTotal ?: 0.0)}"
    }
}

/**
 * sisaFaktur is not set here and stays null, so lunas is computed from sisa. dpp and ppnRate are
 * passed by name after the positional fields.
 */
fun JualHeadEntity.toModel(): JualHeadModel = JualHeadModel(
    id, noTrx, tanggal, customer, namaCustomer, userId, lokasi, subTotal, discAkhir, ppn, total, bayar, nonTunai,
    charge, pointPay, kembali, sisa, jTempo, metodeBayar, bank, noKartu, noOrder, keterangan, alasanVoid,
    rowVersion, isDeleted, dpp = dpp, ppnRate = ppnRate,
)

/**
 * sisaFaktur is dropped and a literal 0 fills the position after isDeleted. dpp and ppnRate are
 * passed by name.
 */
fun JualHeadModel.toEntity(): JualHeadEntity = JualHeadEntity(
    id, noTrx, tanggal, customer, namaCustomer, userId, lokasi, subTotal, discAkhir, ppn, total, bayar, nonTunai,
    charge, pointPay, kembali, sisa, jTempo, metodeBayar, bank, noKartu, noOrder, keterangan, alasanVoid,
    rowVersion, isDeleted, 0, dpp = dpp, ppnRate = ppnRate,
)

/**
 * The entity's noTrx becomes the model's idTrx.
 */
fun JualDetailEntity.toModel(): JualDetailModel = JualDetailModel(
    id, noTrx, waktu, no, jenis, kodeBarang, namaBarang, hpp, harga, discount, qty, satuan, subHpp, subTotal,
    subDiscount, bkp, pointEnabled, baseSatuan, konversi, lokasi, varianId, unitId, noBatch, tglExpired,
)

/**
 * The positional order matches the model's, with no extra argument.
 */
fun JualDetailModel.toEntity(): JualDetailEntity = JualDetailEntity(
    id, idTrx, waktu, no, jenis, kodeBarang, namaBarang, hpp, harga, discount, qty, satuan, subHpp, subTotal,
    subDiscount, bkp, pointEnabled, baseSatuan, konversi, lokasi, varianId, unitId, noBatch, tglExpired,
)

/** Baris sales order jadi baris keranjang penjualan [noTrx] dengan HPP satuan dasar [hpp]. */
fun JualOrderDetailEntity.toCartModel(noTrx: String, waktu: String, hpp: Double? = null): JualDetailModel = JualDetailModel(
    id = "$noTrx-$no", idTrx = noTrx, waktu = waktu, no = no, kodeBarang = kodeBarang, namaBarang = namaBarang, hpp = hpp,
    subHpp = hpp?.let { kotlin.math.round(it * (qty ?: 0.0) * 100.0) / 100.0 },
    harga = harga, discount = 0.0, qty = qty, satuan = satuan, subTotal = subTotal, subDiscount = 0.0,
    baseSatuan = satuan, konversi = konversi, lokasi = lokasi, varianId = varianId, unitId = unitId,
)

/** Baris keranjang jadi baris sales order [noOrder]. */
fun JualDetailModel.toOrderDetail(noOrder: String, no: Int): JualOrderDetailEntity = JualOrderDetailEntity(
    id = "$noOrder-$no", noOrder = noOrder, no = no, kodeBarang = kodeBarang, namaBarang = namaBarang,
    harga = harga, qty = qty, satuan = satuan, konversi = konversi, subTotal = subTotal, lokasi = lokasi,
    varianId = varianId, unitId = unitId,
)

