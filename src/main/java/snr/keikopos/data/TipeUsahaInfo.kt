/*
 * Describes the business types offered at sign-up as immutable records, each with a code, display
 * texts and example businesses, and holds the fixed catalogue in the companion's list.
 */
package snr.keikopos.data

/** Satu pilihan tipe usaha saat pendaftaran: [kode] disimpan di perusahaan (`tipeUsaha`). */
data class TipeUsahaInfo(
    val kode: String,
    val nama: String,
    val ringkas: String,
    val penjelasan: String,
    val contoh: List<String> = emptyList(),
) {
    /**
     * SEMUA is built once when the companion initialises and keeps its listed order. Its kode
     * strings are the ones TipeProdukKeys.optionsFor matches: "F&B" and "APOTEK" get their own
     * tipeProduk choices, while every other code here, such as "UMUM" or "BENGKEL", gets
     * persediaan, bahan baku and barang jadi. Renaming a kode without updating that match moves
     * the business to the fallback choices.
     */
    companion object {
        /** Tipe usaha yang dibedakan menu, istilah dan laporannya. */
        val SEMUA: List<TipeUsahaInfo> = listOf(
            TipeUsahaInfo("UMUM", "Toko Umum", "Jual-beli barang dengan stok.", "Kasir, pembelian, stok dan laporan penjualan.", listOf("Minimarket", "Toko bangunan")),
            TipeUsahaInfo("RETAIL", "Retail / Perakitan", "Stok per batch dan perakitan paket.", "Kasir, stok per batch, kode produksi dan perakitan paket.", listOf("Toko grosir", "Toko parsel")),
            TipeUsahaInfo("FASHION", "Fashion", "Barang dengan varian ukuran dan warna.", "Kasir, stok dan varian barang.", listOf("Butik", "Toko sepatu")),
            TipeUsahaInfo("COMPUTER", "Komputer", "Barang dengan unit bernomor seri.", "Kasir, stok dan unit barang.", listOf("Toko komputer", "Toko laptop")),
            TipeUsahaInfo("F&B", "Kuliner (F&B)", "Pesanan meja, dapur dan reservasi.", "Menu resto: meja, pesanan ke dapur, reservasi, pemakaian bahan.", listOf("Kafe", "Rumah makan")),
            TipeUsahaInfo("APOTEK", "Apotek", "Obat, resep dan batch kedaluwarsa.", "Resep, etiket, obat racikan dan stok per batch.", listOf("Apotek", "Toko obat")),
            TipeUsahaInfo("ELEKTRONIK", "Servis Elektronik", "Tiket servis, garansi dan unit ber-IMEI.", "Tiket servis, diagnostik, garansi dan penjualan unit.", listOf("Servis HP", "Toko gadget")),
            TipeUsahaInfo("BENGKEL", "Bengkel", "Servis kendaraan, mekanik dan sparepart.", "Tiket servis dengan mekanik, sparepart dan pengingat servis.", listOf("Bengkel motor", "Bengkel mobil")),
            TipeUsahaInfo("MANUFAKTUR", "Produksi", "SPK, BOM dan rekanan produksi.", "Perintah kerja, daftar bahan, biaya produksi dan rekanan.", listOf("Konveksi", "Percetakan")),
        )
    }
}
