/*
 * Keeps one fixed list of permission names, grouped by inline comments into general, master data,
 * transaction, accounting and tool keys.
 */
package snr.keikopos.data

/** Kunci izin yang diperiksa menu dan layar (`hasPermission`); level Admin awal mendapat semuanya. */
object HakAksesKeys {
    /**
     * Each key is a bare string with no checking here, so a new permission means adding its exact
     * name under the right group; the list keeps whatever order and duplicates it is given.
     */
    val allKeys: List<String> = listOf(
        "Dashboard", "Editing",
        // Master data
        "Barang", "Jenis", "Lokasi", "Customer", "Supplier", "Users", "Akses", "Perusahaan", "EDC",
        "Biaya", "Karyawan", "Mekanik", "Warranty", "Device", "Meja", "PpobHarga",
        // Transaksi
        "Penjualan", "SalesOrder", "Pembelian", "LSStokStatus", "ReturJual", "ReturBeli", "PecahStock",
        "Transfer", "Penggunaan", "Penyesuaian", "Piutang", "Hutang", "KasMasuk", "KasKeluar",
        "ByOperasional", "BilyetGiro", "UangMukaSupplier", "Expedisi", "Reservasi", "ServiceTicket",
        "Diagnostik", "Resep", "SPK", "BOM", "Rekanan", "Gaji",
        // Akuntansi
        "CoA", "ConnectedAccount", "JurnalUmum", "ProsesJurnal", "SetorPajak",
        // Tools
        "Setting", "KelolaDB", "SyncData", "ExportImport", "PrinterTest",
    )
}
