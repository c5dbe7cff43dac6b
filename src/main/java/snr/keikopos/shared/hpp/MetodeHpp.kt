package snr.keikopos.shared.hpp

import snr.keikopos.data.AppSettingService

/**
 * Metode HPP yang dipakai toko (setelan per tenant `metode_hpp`): RATA_RATA = HPP rata-rata
 * tertimbang stok (bawaan), TERAKHIR = harga beli terakhir.
 */
enum class MetodeHppAktif {
    RATA_RATA,
    TERAKHIR;

    companion object {
        const val KUNCI_SETELAN = "metode_hpp"

        /** Metode dari setelan; nilai kosong atau tak dikenal = [RATA_RATA]. */
        fun sekarang(): MetodeHppAktif =
            entries.firstOrNull { it.name.equals(AppSettingService().getItem(KUNCI_SETELAN)?.trim(), ignoreCase = true) } ?: RATA_RATA
    }
}

/**
 * HPP satuan yang berlaku menurut [metode]: RATA_RATA memakai HPP rata-rata stok [hppStok],
 * TERAKHIR harga beli terakhir [hppTerakhir]; yang kosong (atau tidak positif) jatuh ke yang
 * lain lalu ke HPP master barang [hppSaatJual], terakhir 0.
 */
fun hppTerpakai(metode: MetodeHppAktif, hppSaatJual: Double?, hppStok: Double?, hppTerakhir: Double?): Double {
    val urutan = when (metode) {
        MetodeHppAktif.RATA_RATA -> listOf(hppStok, hppTerakhir, hppSaatJual)
        MetodeHppAktif.TERAKHIR -> listOf(hppTerakhir, hppStok, hppSaatJual)
    }
    return urutan.firstOrNull { it != null && it > 0.0 } ?: 0.0
}

/**
 * HPP rata-rata tertimbang setelah masuk [qtyMasuk] dengan harga [hppMasuk]:
 * ((stokLama × hppLama) + (qtyMasuk × hppMasuk)) / (stokLama + qtyMasuk). Stok lama yang kosong
 * atau minus tidak ikut ditimbang (HPP jadi harga masuk).
 */
fun hppRataRata(stokLama: Double, hppLama: Double?, qtyMasuk: Double, hppMasuk: Double): Double {
    val lama = stokLama.coerceAtLeast(0.0)
    val total = lama + qtyMasuk
    if (total <= 0.0 || hppLama == null) return hppMasuk
    return (lama * hppLama + qtyMasuk * hppMasuk) / total
}
