/*
 * Picks the wording for the production screens from a business type string, so the food,
 * electronics repair, workshop, pharmacy and retail businesses each see their own names for the
 * same production flow. Callers pass the business type to get() and read the fields of the
 * returned value. Nothing is cached or shared, so each call builds a new instance. The per-type
 * map turns product type codes into display text for that business.
 */
package snr.keikopos.feature.produksi

/**
 * Holds one label for each place in the production UI. Because it is a data class, two results of
 * get() for the same business type compare equal even though they are separate instances.
 * tipeProdukLabelMap is keyed by product type codes such as BARANG_JADI. Only the F&B set and the
 * fallback set include BAHAN_BAKU, so looking that code up in the other four sets returns null.
 */
data class ProductionLabels(
    val menuProduksi: String,          // Nama menu utama
    val bom: String,                   // Nama dokumen resep/bom
    val spk: String,                   // Nama dokumen kerja
    val subtitle: String,              // Subtitle TopBar
    val topBarTitle: String,           // Judul TopBar
    val biayaProduksi: String,         // Biaya proses
    val rekanan: String,               // Nama partner
    val tipeProdukJadi: String,        // Label tipe produk jadi

    // Label khusus untuk tipe produk (BAHAN_BAKU, BARANG_JADI, dll)
    val tipeProdukLabelMap: Map<String, String>
) {
    companion object {
        /**
         * The match is an exact, case-sensitive string compare. "F&B" selects the food set, while
         * "f&b", a value with extra spaces, or null falls through to the fallback set. As a result
         * an unknown type never fails and always gets the generic wording, such as BOM and Barang
         * Jadi.
         */
        fun get(tipeUsaha: String?): ProductionLabels {
            // For example, get("APOTEK") gives menuProduksi "Peracikan" and spk "Perakitan", which
            // is the same spk as RETAIL. ELEKTRONIK and BENGKEL both use "Perintah Kerja" for spk
            // and for topBarTitle.
            return when (tipeUsaha) {
                // 1. F&B: Produksi
                "F&B" -> ProductionLabels(
                    menuProduksi = "Produksi",
                    bom = "Resep",
                    spk = "SPK",
                    subtitle = "Konversi Bahan Baku",
                    topBarTitle = "Surat Perintah Kerja",
                    biayaProduksi = "Biaya Produksi",
                    rekanan = "Supplier Bahan",
                    tipeProdukJadi = "Produk Jadi",
                    tipeProdukLabelMap = mapOf(
                        "BAHAN_BAKU" to "Bahan Baku",
                        "BARANG_JADI" to "Produk Jadi",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )

                // 2. ELEKTRONIK: Servis
                "ELEKTRONIK" -> ProductionLabels(
                    menuProduksi = "Servis",
                    bom = "Rincian Komponen",
                    spk = "Perintah Kerja",
                    subtitle = "Proses Servis / Perbaikan",
                    topBarTitle = "Perintah Kerja",
                    biayaProduksi = "Biaya Servis",
                    rekanan = "Partner Servis",
                    tipeProdukJadi = "Hasil Servis",
                    tipeProdukLabelMap = mapOf(
                        "BARANG_JADI" to "Hasil Servis",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )

                // 3. Bengkel: Service
                "BENGKEL" -> ProductionLabels(
                    menuProduksi = "Service",
                    bom = "Rincian Part",
                    spk = "Perintah Kerja",
                    subtitle = "Proses Service / Pengerjaan",
                    topBarTitle = "Perintah Kerja",
                    biayaProduksi = "Biaya Service",
                    rekanan = "Partner Service",
                    tipeProdukJadi = "Hasil Service",
                    tipeProdukLabelMap = mapOf(
                        "BARANG_JADI" to "Hasil Service",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )

                // 4. Apotek: Peracikan
                "APOTEK" -> ProductionLabels(
                    menuProduksi = "Peracikan",
                    bom = "Resep",
                    spk = "Perakitan",
                    subtitle = "Proses Peracikan Obat",
                    topBarTitle = "Resep Peracikan",
                    biayaProduksi = "Biaya Peracikan",
                    rekanan = "Partner Racik",
                    tipeProdukJadi = "Obat Racikan",
                    tipeProdukLabelMap = mapOf(
                        "BARANG_JADI" to "Obat Racikan",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )

                // 5. Retail: Perakitan
                "RETAIL" -> ProductionLabels(
                    menuProduksi = "Perakitan",
                    bom = "Paket",
                    spk = "Perakitan",
                    subtitle = "Proses Perakitan Barang",
                    topBarTitle = "Perakitan Barang",
                    biayaProduksi = "Biaya Perakitan",
                    rekanan = "Partner Produksi",
                    tipeProdukJadi = "Paket",
                    tipeProdukLabelMap = mapOf(
                        "BARANG_JADI" to "Paket",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )

                // 6. DEFAULT: Fallback Umum
                else -> ProductionLabels(
                    menuProduksi = "Produksi",
                    bom = "BOM",
                    spk = "SPK",
                    subtitle = "Proses Produksi Barang",
                    topBarTitle = "Surat Perintah Kerja",
                    biayaProduksi = "Biaya Produksi",
                    rekanan = "Partner Produksi",
                    tipeProdukJadi = "Barang Jadi",
                    tipeProdukLabelMap = mapOf(
                        "BAHAN_BAKU" to "Bahan Baku",
                        "BARANG_JADI" to "Barang Jadi",
                        "PERSEDIAAN" to "Persediaan"
                    )
                )
            }
        }
    }
}
