package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel

/** Angka isian kasir yang lebih panjang dari batasnya tampak seperti barcode yang ter-scan di kolom yang salah. */
object BatasInputAngka {
    fun tampakBarcode(teks: String, maksDigit: Int): Boolean = teks.count { it.isDigit() } > maksDigit
}

/** Nilai baris keranjang seperti yang dilihat kasir: qty dan harga dalam satuan baris. */
object HelperHarga {
    fun formatQtyDecimalForCart(qty: Double): String = formatInputNumber(qty)

    fun hitungHargaSatuanCashier(item: JualDetailModel): Double = (item.harga ?: 0.0) * (item.konversi ?: 1.0)
}

/** Nilai isian jumlah uang (tanpa pemisah ribuan). */
fun toInputAmountString(nilai: Double): String = formatInputNumber(nilai)

/** Angka isian kasir (koma atau titik desimal). */
fun parseNumber(teks: String): Double = teks.toDoubleLocale()

/** Harga satuan dasar terendah [barang]: harga jualnya dan harga multi-satuan isi 1 yang di atas 0. */
fun getHargaTerendah(barang: v_BarangModel, satuan: List<BarangMultiPriceModel>): Double =
    (listOf(barang.harga ?: 0.0) + satuan.filter { it.qty == 1.0 }.mapNotNull { it.harga }).filter { it > 0.0 }.minOrNull() ?: 0.0
