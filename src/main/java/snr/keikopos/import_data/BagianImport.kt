/*
 * Lists the import sections a user can pick, each with a display label naming the data it covers.
 */
package snr.keikopos.import_data

// ===== BAGIAN-BAGIAN YANG BISA DIPILIH =====
enum class BagianImport(val label: String) {
    MASTER        ("Master (barang, harga, customer, supplier)"),
    HISTORY       ("History transaksi (jual, beli, retur, piutang, hutang, opname, sales order)"),
    USERS         ("User internal"),
    HAK_AKSES     ("Hak akses per level"),
    PERUSAHAAN    ("Data perusahaan (PKP, PPN, konversi point)")
}
