package snr.keikopos.feature.shared

import snr.keikopos.db.dao.QtySudahDiretur
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel

/** Nota asal yang dipilih untuk retur: nota jual (customer) atau nota beli (supplier) dengan [sisa] tagihannya. */
data class FakturPilihan(
    val id: String,
    val noTrx: String,
    val tanggal: String?,
    val jTempo: String?,
    val nama: String?,
    val total: Double,
    val sisa: Double,
)

/**
 * Satu baris nota asal: [qty] satuan dasar, [harga] per satuan dasar, [konversi] dan [satuan2]
 * satuan yang dipakai di nota; [unitId] unit bernomor seri yang terjual/terbeli di baris itu.
 */
data class BarisNotaAsal(
    val kodeBarang: String,
    val namaBarang: String?,
    val qty: Double,
    val harga: Double,
    val konversi: Double,
    val satuan2: String?,
    val varianId: String?,
    val unitId: String?,
    val lokasi: String?,
)

fun List<JualDetailModel>.toBarisNotaAsalJual(): List<BarisNotaAsal> = mapNotNull { d ->
    val kode = d.kodeBarang ?: return@mapNotNull null
    // Harga bersih per satuan dasar: subtotal baris (sesudah diskon baris) dibagi qty.
    val qty = d.qty ?: 0.0
    val harga = if (qty > 0.0 && (d.subTotal ?: 0.0) > 0.0) d.subTotal!! / qty else d.harga ?: 0.0
    BarisNotaAsal(kode, d.namaBarang, qty, harga, d.konversi ?: 1.0, d.satuan, d.varianId, d.unitId, d.lokasi)
}

fun List<BeliDetailModel>.toBarisNotaAsalBeli(): List<BarisNotaAsal> = mapNotNull { d ->
    val kode = d.kodeBarang ?: return@mapNotNull null
    // Harga bersih per satuan: HPP dikurangi diskon nominal per satuan baris itu.
    BarisNotaAsal(kode, d.namaBarang, d.qty ?: 0.0, (d.hpp ?: 0.0) - (d.discount ?: 0.0), d.konversi ?: 1.0, d.satuan2 ?: d.satuan, d.varianId, null, d.lokasi)
}

/** Nota jual ini sebagai faktur asal retur, dengan sisa tagihan terkininya. */
fun JualHeadModel.toFakturPilihan() = FakturPilihan(id, noTrx, tanggal, jTempo, namaCustomer ?: customer, total, sisaFaktur ?: sisa)

/** Nota beli ini sebagai faktur asal retur, dengan sisa hutangnya. */
fun BeliHeadModel.toFakturPilihan() = FakturPilihan(id, noTrx.orEmpty(), tanggal, jTempo, namaSupplier ?: supplier, grandTotal ?: 0.0, sisa ?: 0.0)

/** Baris nota asal untuk [unit]: baris unit itu sendiri, atau baris barangnya. */
fun List<BarisNotaAsal>.untukUnit(unit: BarangUnitEntity): BarisNotaAsal? =
    firstOrNull { it.unitId == unit.id } ?: firstOrNull { it.kodeBarang == unit.kodeBarang }

/** Qty (satuan dasar) unit [unitId] di nota asal; tanpa baris unit itu, qty barang [kodeBarang]. */
fun List<BarisNotaAsal>.qtyNotaUntukUnit(unitId: String, kodeBarang: String?): Double {
    val barisUnit = filter { it.unitId == unitId }
    return (barisUnit.ifEmpty { filter { it.kodeBarang == kodeBarang } }).sumOf { it.qty }
}

/** Kunci batas retur: unit bernomor seri, atau barangnya untuk baris tanpa unit. */
private fun kunciRetur(kodeBarang: String?, unitId: String?) =
    unitId?.takeIf { it.isNotBlank() }?.let { "unit:$it" } ?: "barang:$kodeBarang"

/** Baris nota asal dengan qty dikurangi [sudah] yang diambil retur-retur sebelumnya dari nota itu. */
fun List<BarisNotaAsal>.kurangiSudahDiretur(sudah: List<QtySudahDiretur>): List<BarisNotaAsal> {
    val sisa = sudah.groupBy { kunciRetur(it.kodeBarang, it.unitId) }.mapValues { (_, l) -> l.sumOf { it.qty } }.toMutableMap()
    return map { b ->
        val kunci = kunciRetur(b.kodeBarang, b.unitId)
        val ambil = minOf(b.qty, sisa[kunci] ?: 0.0)
        if (ambil > 0.0) sisa[kunci] = sisa.getValue(kunci) - ambil
        b.copy(qty = b.qty - ambil)
    }
}
