package snr.keikopos.feature.transaksi.pembelian

import kotlin.math.ceil

/**
 * Rumus usulan harga jual saat HPP bahan naik.
 *
 * Urutan prioritas ([hargaJual]):
 *   1. Harga lama <= 0 → harga lama dikembalikan apa adanya.
 *   2. Ada HPP lama (> 0) → harga_baru = harga_jual_lama x (hpp_baru / hpp_lama)
 *      (margin persen tetap seperti harga lama).
 *   3. HPP lama <= 0 → harga_baru = harga_lama + (hpp_baru - hpp_lama).
 */
object SaranHargaJual {

    /** Batas kecil → besar: >= angka ini dibulatkan ke ratusan atas. */
    private const val AMBANG_RATUS = 100.0

    /** % kenaikan HPP dibanding nilai lama. 0 bila nilai lama <= 0. */
    fun persenKenaikanHpp(hppLama: Double, hppBaru: Double): Double =
        if (hppLama > 0.0) (hppBaru - hppLama) / hppLama * 100.0 else 0.0

    /** Bulatkan KE ATAS ke kuantum logis — nominal < 100 dibulatkan ke unit 1,
     *  >= 100 dibulatkan ke unit 100. Nilai <= 0 dikembalikan apa adanya. */
    fun bulatkanKeAtas(nilai: Double): Double {
        // Zero or negative values are returned as is, so the rounding never turns them positive.
        if (nilai <= 0.0) return nilai
        // The step changes at 100, so 99.2 becomes 100 in units of 1, while 101 becomes 200 in
        // units of 100.
        val langkah = if (nilai >= AMBANG_RATUS) 100.0 else 1.0
        // Example: 12345 / 100 = 123.45, ceil gives 124, and the result is 12400. Sisa pecahan
        // floating point (6000 × 1.1 = 6600.000000000001) tidak dibulatkan ke ratusan berikutnya.
        return ceil(nilai / langkah - 1e-9) * langkah
    }

    /** Saran harga jual sesuai prioritas rumus di atas, dibulatkan ke atas. */
    fun hargaJual(hargaLama: Double, hppLama: Double, hppBaru: Double): Double = when {
        // With no old price there is nothing to scale, so the old value is returned as is. It may
        // be negative.
        hargaLama <= 0.0 -> hargaLama                             // tidak ada acuan harga
        // Example: price 10000 with HPP going from 8000 to 9000 gives 11250, which rounds up to
        // 11300.
        hppLama > 0.0 -> bulatkanKeAtas(hargaLama * (hppBaru / hppLama)) // margin % dipertahankan
        else -> bulatkanKeAtas(hargaLama + (hppBaru - hppLama))   // fallback: dongkrak rupiahnya
    }

    /**
     * Saran harga turunan: sama dengan [hargaJual], tetapi 0 bila harga lama <= 0.
     */
    fun hargaTurunan(hargaLama: Double, hppLama: Double, hppBaru: Double): Double =
        if (hargaLama <= 0.0) 0.0 else hargaJual(hargaLama, hppLama, hppBaru)

    /** Harga jual dari HPP + margin persen (HPP + HPPxpersen/100), 0 bila HPP <= 0. */
    fun hargaDariMargin(hpp: Double, marginPersen: Double): Double =
        if (hpp > 0.0) hpp + (hpp * marginPersen / 100.0) else 0.0

    /** Margin persen dari harga terhadap HPP ((harga-hpp)/hpp*100), 0 bila HPP <= 0. */
    fun marginPersen(harga: Double, hpp: Double): Double =
        if (hpp > 0.0) (harga - hpp) / hpp * 100.0 else 0.0
}
