package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliDetailModel

/**
 * Nilai baris baru saat item keranjang pembelian diganti lewat form.
 *
 * Yang diganti: nilai kolom (hpp/qty/discount/subTotal/subDiscount/netto), metadata barang,
 * noTrx, satuan2, konversi, lokasi dan varianId. Field lain tetap dari `current`.
 */
fun barisSetelahUbahItem(
    current: BeliDetailModel,
    barang: BarangModel,
    kolom: KolomBeli,
    varianLabel: String,
    varianId: String?,
    satuan2: String?,
    konversi: Double,
    lokasi: String?,
    noTrx: String?
): BeliDetailModel {
    // Compared against the incoming barang, so keeping the same kode also keeps the existing batch
    // number and expiry date.
    val kodeBerganti = current.kodeBarang != barang.kode
    return current.copy(
        noTrx = noTrx,
        kodeBarang = barang.kode,
        namaBarang = if (varianLabel.isNotBlank()) "${barang.nama} ($varianLabel)" else barang.nama,
        hpp = kolom.hpp,
        discount = kolom.discount,
        qty = kolom.qty,
        satuan = barang.satuan,
        subDiscount = kolom.subDiscount,
        subTotal = kolom.subTotal,
        netto = kolom.netto,
        bkp = barang.bkp,
        satuan2 = satuan2,
        konversi = konversi,
        lokasi = lokasi,
        varianId = varianId,
        // Ganti barang → noBatch/tglExpired lama dibuang; barang sama → dipertahankan.
        noBatch = if (kodeBerganti) null else current.noBatch,
        tglExpired = if (kodeBerganti) null else current.tglExpired,
    )
}
