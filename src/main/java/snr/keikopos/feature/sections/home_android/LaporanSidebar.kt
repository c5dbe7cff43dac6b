package snr.keikopos.feature.sections.home_android

/**
 * Katalog laporan bagian Laporan: grup (judul bagian) dan laporan di dalamnya, urut tampil.
 * Judul laporan sama dengan nama yang dikenali [snr.keikopos.feature.laporan.getFilterConfig].
 */
val LAPORAN_SIDEBAR: List<LaporanSidebarGrup> = listOf(
    LaporanSidebarGrup(
        judul = "Penjualan",
        izin = listOf("Penjualan"),
        items = listOf(
            LaporanSidebarItem("Sales Sumaries"),
            LaporanSidebarItem("Sales Sumaries NoDetail"),
            LaporanSidebarItem("Sales Sumaries With Detail"),
            LaporanSidebarItem("Sales Sumaries WIth More Detail"),
            LaporanSidebarItem("Sales Sumaries BKP/NonBKP"),
            LaporanSidebarItem("Log Void"),
            LaporanSidebarItem("Diskon Override"),
            LaporanSidebarItem("Group By Barang"),
            LaporanSidebarItem("Group By Nota"),
            LaporanSidebarItem("Group By Customer"),
            LaporanSidebarItem("Group By User"),
            LaporanSidebarItem("Cara Bayar"),
            LaporanSidebarItem("Top Sales"),
            LaporanSidebarItem("Sales Users"),
            LaporanSidebarItem("Sales & Stock"),
            LaporanSidebarItem("Penjualan per Tipe Customer"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Stock",
        izin = listOf("Barang"),
        items = listOf(
            LaporanSidebarItem("Stock"),
            LaporanSidebarItem("Nilai Stock"),
            LaporanSidebarItem("Perhitungan Stok"),
            LaporanSidebarItem("Daftar Produk"),
            LaporanSidebarItem("Stok per Supplier", izin = listOf("LSStokStatus")),
            LaporanSidebarItem("Kartu Stock"),
            LaporanSidebarItem("Mutasi Stock Detail"),
            LaporanSidebarItem("Stok per Varian"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Unit",
        butuhUnit = true,
        izin = listOf("Barang"),
        items = listOf(
            LaporanSidebarItem("Stok Unit per Kode Produksi"),
            LaporanSidebarItem("Kartu Unit"),
            LaporanSidebarItem("Mutasi Unit"),
            LaporanSidebarItem("Penjualan Unit"),
            LaporanSidebarItem("Unit WIP"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Produksi",
        butuhProduksi = true,
        izin = listOf("SPK"),
        items = listOf(
            LaporanSidebarItem("HPP Produk Jadi"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Pembelian",
        izin = listOf("Pembelian"),
        items = listOf(
            LaporanSidebarItem("By Nota"),
            LaporanSidebarItem("By Supplier"),
            LaporanSidebarItem("By Barang"),
            LaporanSidebarItem("Head Detail"),
            LaporanSidebarItem("Kartu Hutang"),
            LaporanSidebarItem("Biaya Expedisi (Per Nota)"),
            LaporanSidebarItem("Biaya Expedisi per Expedisi"),
            LaporanSidebarItem("Daftar Hutang Expedisi"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Akuntansi",
        izin = listOf("JurnalUmum"),
        items = listOf(
            LaporanSidebarItem("Neraca - Skontro"),
            LaporanSidebarItem("Laba Rugi"),
            LaporanSidebarItem("Buku Besar"),
            LaporanSidebarItem("Arus Kas"),
            LaporanSidebarItem("Perubahan Modal"),
            LaporanSidebarItem("Laba Rugi Multi-Bulan"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Kasir",
        izin = listOf("Penjualan"),
        items = listOf(
            LaporanSidebarItem("Hitung Kas"),
            LaporanSidebarItem("Rekap Kasir"),
        ),
    ),
    LaporanSidebarGrup(
        judul = "Pajak",
        butuhPkp = true,
        izin = listOf("SetorPajak"),
        items = listOf(
            LaporanSidebarItem("PPN Keluaran"),
            LaporanSidebarItem("PPN Masukan"),
            LaporanSidebarItem("Paket Pajak"),
        ),
    ),
)

/** Judul semua laporan di [LAPORAN_SIDEBAR]; entri katalog menu berjudul sama tidak diulang. */
val JUDUL_LAPORAN_SIDEBAR: Set<String> = LAPORAN_SIDEBAR.flatMap { g -> g.items.map { it.title } }.toSet()
