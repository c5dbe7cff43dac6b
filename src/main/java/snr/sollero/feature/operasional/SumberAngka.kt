/*
 * Turns a report key into a human-readable title. Fixed keys map to fixed titles. Keys with a
 * colon-terminated prefix keep the text after the prefix and place it in the title. Any other key
 * is returned unchanged.
 */
package snr.sollero.feature.operasional

/** Judul laporan dari kunci rapor. */
fun judulSumberAngka(kunci: String): String = when {
    kunci == "omzet" -> "Dokumen omzet"
    kunci == "tunai_masuk" -> "Uang masuk tunai"
    kunci == "tunai_keluar" -> "Uang keluar tunai"
    kunci == "kas_masuk_manual" -> "Kas masuk manual"
    kunci == "kas_keluar_manual" -> "Kas keluar manual"
    kunci == "biaya" -> "Biaya operasional"
    kunci == "beli" -> "Pembelian"
    kunci == "hutang" -> "Pembayaran hutang supplier"
    kunci == "piutang" -> "Penerimaan piutang"
    kunci == "retur_jual" -> "Retur jual"
    kunci == "retur_beli" -> "Retur beli"
    kunci == "fee_rekanan" -> "Bayar fee rekanan"
    kunci == "overhead" -> "Biaya overhead produksi"
    kunci == "dp_supplier" -> "Uang muka supplier"
    kunci == "ekspedisi" -> "Pembayaran hutang ekspedisi"
    kunci == "gaji" -> "Pembayaran gaji"
    kunci == "kasbon" -> "Kas bon karyawan"
    kunci == "tagihan_piutang" -> "Nota piutang"
    kunci == "tagihan_hutang" -> "Nota hutang supplier"
    // Each "|" in the suffix becomes " · ", so "kasir:A|B" yields "Penjualan tunai A · B".
    kunci.startsWith("kasir:") -> "Penjualan tunai ${kunci.removePrefix("kasir:").replace("|", " · ")}"
    kunci.startsWith("stok:") -> "Stok barang ${kunci.removePrefix("stok:")}"
    kunci.startsWith("spk:") -> "Bahan & hasil ${kunci.removePrefix("spk:")}"
    kunci == "override" -> "Nota dengan penurunan harga"
    kunci == "void" -> "Nota void"
    kunci == "pesanan" -> "Pesanan belum terkirim"
    // Prefix branches insert the suffix as given, so "terlaris:Gula" yields "Penjualan barang
    // Gula". An empty suffix leaves only the fixed text.
    kunci.startsWith("terlaris:") -> "Penjualan barang ${kunci.removePrefix("terlaris:")}"
    kunci.startsWith("belanja_supplier:") -> "Pembelian — ${kunci.removePrefix("belanja_supplier:")}"
    kunci.startsWith("bank_masuk:") -> "Uang masuk — ${kunci.removePrefix("bank_masuk:")}"
    // Unmatched keys fall to else and are shown raw, so a new key still displays without a
    // mapping.
    kunci.startsWith("bank_keluar:") -> "Uang keluar — ${kunci.removePrefix("bank_keluar:")}"
    else -> kunci
}
