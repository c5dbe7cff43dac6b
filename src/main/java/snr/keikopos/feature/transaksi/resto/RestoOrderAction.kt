package snr.keikopos.feature.transaksi.resto

import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.v_BarangModel

// ── Helpers ───────────────────────────────────────────────────────────────────

/**
 * Bangun list JualDetailModel dari cartItems (resto POS).
 * @param hppByKode  map kodeBarang → HPP; bila tidak ada, dipakai HPP dari master barang.
 */
fun bangunDetailResto(
    cartItems: List<CartItem>,
    masterByKode: Map<String, v_BarangModel>,
    noTrx: String,
    tanggal: String,
    lokasiDefault: String,
    hppByKode: Map<String, Double> = emptyMap(),
): List<JualDetailModel> = cartItems.mapIndexed { idx, item ->
    val m   = masterByKode[item.kodeBarang]
    // HPP priority: the supplied map first, then master data, then 0.0 for items missing from
    // both.
    val hpp = hppByKode[item.kodeBarang] ?: m?.hpp ?: 0.0
    val q   = item.qty
    JualDetailModel(
        noDetailTrx   = "$noTrx-${idx + 1}",
        noTransaksi   = noTrx,
        tanggal       = tanggal,
        idx           = idx + 1,
        jenis         = m?.jenis,
        kodeBarang    = item.kodeBarang,
        namaBarang    = item.namaBarang,
        hpp           = hpp,
        hargaJual     = item.harga,
        diskon        = 0.0,
        qty           = q,
        satuan        = m?.satuan,
        ttlHpp        = Math.rint(hpp * q * 100.0) / 100.0,
        ttlHargaJual  = Math.rint(item.harga * q * 100.0) / 100.0,
        ttlDiskon     = 0.0,
        bkp           = m?.bkp ?: 0,
        pointEnable   = m?.pointEnabled ?: 1,
        lokasi        = m?.lokasi ?: lokasiDefault,
        konversi      = m?.satuan,
        qtyKonversi   = 1.0,
        createdAt     = System.currentTimeMillis(),
        syncStatus    = 0,
    )
}
