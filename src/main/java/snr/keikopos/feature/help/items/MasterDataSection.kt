/*
 * Builds the static help content for the master-data area of the app as a single HelpSection value
 * that holds a title, a description, an icon, a theme color and an ordered list of HelpItem
 * topics. Each topic pairs a title and a summary with step strings, and may also carry
 * label-to-explanation pairs for form fields, tips, warnings, troubleshooting lines and the titles
 * of related topics. All user-facing text is in Indonesian and is fixed at compile time, so
 * changing the help means editing these literals. No state is shared and no call order is
 * required, because the function only assembles data and reads nothing at run time.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.violet

/**
 * The expression body is evaluated again on every call, so each call builds new lists. A caller
 * that needs one shared instance must store the result itself. The items keep their list order.
 * The first item passes its steps as the third positional argument, while the other items use the
 * name steps, which Kotlin allows because positional arguments come first. Its step strings carry
 * their own numbers, which continue across the "===" heading lines (1 to 8, then 9, then 10 to 14,
 * and so on), and empty strings separate the blocks. Inserting a step therefore means renumbering
 * every later line by hand. The code-format tip adds 3 + 4 + 3 to get 10 characters, which matches
 * the ten-character example HDK2608001.
 */
fun masterDataSection() = HelpSection(
    title = "Master Data",
    description = "Pengelolaan data barang, customer, supplier, dan pengaturan sistem.",
    icon = Icons.Default.Inventory2,
    color = violet,
    items = listOf(
        HelpItem(
            "Barang",
            "Data produk/barang yang dijual. Panduan lengkap untuk kelola barang.",
            listOf(
                "=== CARA INPUT BARANG BARU ===",
                "1. Buka Master > Barang.",
                "2. Klik tombol 'BARU' (atau '+').",
                "3. Isi field wajib:",
                "   a) Kode Barang: Kode unik (bisa = barcode). Klik 'AUTO' untuk auto-generate.",
                "   b) Nama Barang: Nama yang tampil di nota & laporan.",
                "   c) Satuan: pcs, box, karton, kg, roll, meter.",
                "4. Isi field opsional:",
                "   a) Jenis: pilih dari dropdown (lihat cara tambah jenis di bawah).",
                "   b) Supplier: pilih dari dropdown.",
                "   c) Barcode: untuk scan (bisa sama dengan Kode Barang).",
                "5. Isi harga:",
                "   a) HPP: harga beli (weighted average).",
                "   b) Harga Jual: harga jual standar.",
                "   c) Harga Grosir/Special/Online (opsional).",
                "6. Centang opsi:",
                "   a) BKP: jika kena PPN 11%.",
                "   b) Stocked: jika perlu tracking stok.",
                "7. Pilih Tipe Produk: PERSEDIAAN / BAHAN_BAKU / BARANG_JADI.",
                "8. Klik 'SIMPAN'.",
                "",
                "=== CARA TAMBAH JENIS BARU LANGSUNG DARI MASTER BARANG ===",
                "9. Saat mengisi field 'Jenis' di form barang:",
                "   a) Jika jenis belum ada, klik '+' atau 'Tambah' di samping dropdown.",
                "   b) Popup 'Tambah Jenis' muncul.",
                "   c) Isi: Kode (3 huruf, contoh: 'SPR') + Nama (contoh: 'Sprei').",
                "   d) Klik 'Simpan'.",
                "   e) Jenis baru otomatis tersedia di dropdown.",
                "   f) Pilih jenis yang baru dibuat.",
                "",
                "=== CARA EDIT DATA YANG SUDAH ADA ===",
                "10. Cari barang yang akan diedit:",
                "   a) Ketik nama/kode barang di kolom pencarian.",
                "   b) Atau scroll daftar barang di samping kiri.",
                "11. Klik barang yang akan diedit.",
                "12. Data barang terisi di form sebelah kanan.",
                "13. Ubah field yang diperlukan.",
                "14. Klik 'SIMPAN' untuk menyimpan perubahan.",
                "",
                "=== CARA MENAMBAH VARIAN ===",
                "15. Pilih barang induk yang sudah ada.",
                "16. Klik tombol 'VARIAN'.",
                "17. Muncul daftar varian (jika belum ada = kosong).",
                "18. Klik '+' untuk tambah varian baru.",
                "19. Isi data varian:",
                "   a) Atribut 1 (contoh: 'Ukuran' atau 'Warna').",
                "   b) Nilai 1 (contoh: 'XL' atau 'Merah').",
                "   c) Atribut 2 (opsional, contoh: 'Warna' atau 'Motif').",
                "   d) Nilai 2 (opsional).",
                "   e) Barcode varian (opsional).",
                "   f) HPP varian.",
                "   g) Harga varian.",
                "   h) Stok varian.",
                "20. Simpan. Varian tersimpan.",
                "21. Saat transaksi, jika barang punya varian, popup varian muncul.",
                "",
                "=== CARA MENAMBAH HARGA BERDASARKAN QTY (MULTI PRICE) ===",
                "22. Pilih barang yang sudah ada.",
                "23. Klik tombol 'MULTI PRICE'.",
                "24. Muncul daftar harga multi satuan.",
                "25. Klik '+' untuk tambah harga baru.",
                "26. Isi:",
                "   a) Nama Satuan (contoh: 'Box', 'Karton', 'Lusin').",
                "   b) Harga per satuan.",
                "   c) Qty konversi (berapa unit dasar dalam 1 satuan ini).",
                "27. Simpan.",
                "28. Saat pembelian/penjualan, bisa pilih satuan berbeda.",
                "",
                "=== CARA CETAK BARCODE ===",
                "29. Pilih barang yang akan dicetak barcode.",
                "30. Klik tombol 'CETAK BARCODE'.",
                "31. Muncul dialog cetak barcode.",
                "32. Pilih printer barcode.",
                "33. Atur jumlah cetak.",
                "34. Klik 'CETAK'.",
                "35. Barcode tercetak, siap ditempel di barang.",
                "",
                "=== SETELAH SELESAI ===",
                "36. Untuk membuat barang baru lagi:",
                "   a) Klik tombol 'BARU' (atau '+').",
                "   b) Form kosong, siap input barang baru.",
                "   c) Ulangi langkah 2-8.",
                "37. Untuk kembali ke daftar barang:",
                "   a) Klik tombol 'BATAL' atau tekan Escape.",
                "   b) Atau klik barang lain di daftar.",
                "38. Untuk hapus barang:",
                "   a) Pilih barang yang akan dihapus.",
                "   b) Klik tombol 'HAPUS'.",
                "   c) Konfirmasi 'Hapus Barang?' → pilih Ya.",
                "   d) Barang di-soft delete (tidak benar-benar hilang)."
            ),
            fields = listOf(
                "Kode Barang" to "Kode unik. Format: KodeJenis + yyMM + seq (contoh: HDK2608001). Bisa = barcode.",
                "Nama Barang" to "Nama yang tampil di nota, laporan, dan pencarian.",
                "Satuan" to "Satuan dasar: pcs, box, karton, kg, roll, meter.",
                "Jenis" to "Kategori barang. Pilih dari dropdown. Klik '+' untuk tambah jenis baru.",
                "Supplier" to "Pemasok utama. Pilih dari dropdown. Di-setup di Master > Supplier.",
                "Barcode" to "Untuk scan. Bisa sama dengan Kode Barang.",
                "HPP" to "Harga Beli (weighted average). Di-update otomatis saat pembelian.",
                "Harga Jual" to "Harga jual standar ke customer.",
                "Harga Grosir" to "Harga untuk customer tipe Grosir.",
                "Harga Grosir Spesial" to "Harga untuk customer tipe Grosir Spesial.",
                "Harga Online" to "Harga untuk penjualan online.",
                "Disc (%)" to "Diskon default per item. Bisa di-override saat transaksi.",
                "BKP" to "Barang Kena Pajak. Centang jika kena PPN 11%.",
                "Stocked" to "Jika dicentang, stok akan di-track.",
                "Tipe Produk" to "PERSEDIAAN (default), BAHAN_BAKU (produksi), BARANG_JADI (hasil produksi).",
                "Point Enabled" to "Jika aktif, customer dapat point loyalty."
            ),
            tips = listOf(
                "Kode: KodeJenis(3) + yyMM(4) + seq(3) = 10 karakter.",
                "lastHpp = harga beli terakhir (referensi).",
                "hpp = HPP weighted average (kalkulasi stok & laporan).",
                "Klik 'AUTO' untuk auto-generate kode.",
                "Setelah simpan, klik 'BARU' untuk input barang berikutnya.",
                "Variasi: untuk barang yang punya ukuran/warna berbeda.",
                "Multi Price: untuk harga berbeda per satuan (Box, Karton, dll)."
            ),
            warnings = listOf(
                "Stok harus 0 sebelum hapus barang.",
                "Ubah HPP = ubah weighted average.",
                "Kode tidak bisa diubah setelah ada transaksi.",
                "Hapus barang yang sudah ada transaksi = tidak bisa.",
                "Pastikan field wajib terisi: Kode, Nama, Satuan."
            ),
            troubleshooting = listOf(
                "Tidak bisa simpan? → Cek field wajib (Kode, Nama, Satuan).",
                "Harga tidak muncul di penjualan? → Cek Harga Jual di master.",
                "Stok salah? → Cek laporan stok atau lakukan Stock Opname.",
                "Jenis tidak ada di dropdown? → Klik '+' untuk tambah jenis baru.",
                "Barcode tidak bisa di-scan? → Cek apakah barcode sudah terisi."
            ),
            related = listOf("Jenis", "Supplier", "Multi Price", "Varian", "Unit", "Cetak Barcode")
        ),
        HelpItem(
            "Varian Barang (Ukuran/Warna)",
            "Untuk barang yang punya beberapa pilihan (ukuran, warna, dll) — masing-masing punya barcode, stok, dan harga sendiri.",
            steps = listOf(
                "Buka Master > Barang. Pilih barang yang mau dibuat variannya.",
                "Klik tab/panel 'Varian' (atau buka via menu Varian di form barang).",
                "Tambah varian: isi Atribut (misal 'UKURAN'), Nilai (misal 'M'), Barcode, HPP, Harga, Stok awal.",
                "Simpan. Stok varian masuk ke stok induk di lokasi yang dipilih di form barang.",
                "Saat scan barcode varian di Penjualan, sistem otomatis pilih varian yang cocok."
            ),
            fields = listOf(
                "Atribut1/2/3" to "Nama atribut: UKURAN, WARNA, dll.",
                "Nilai1/2/3" to "Nilai atribut: M, L, XL / MERAH, BIRU.",
                "Barcode" to "Barcode unik per varian. Scan langsung memilih varian.",
                "Stok" to "Stok per varian. Total = stok induk.",
                "HPP/Harga" to "Bisa beda per varian."
            ),
            tips = listOf(
                "Pakai varian kalau beda ukuran/warna mempengaruhi harga atau stok.",
                "Kalau hanya beda label, cukup satu barang biasa.",
                "Stok varian yang ditambah/dikurangi menggeser stok induk di lokasi form (geserStokVarian)."
            ),
            related = listOf("Barang", "Penjualan")
        ),
        HelpItem(
            "Unit Barang (Tracking per Unit/IMEI)",
            "Untuk barang yang stoknya perlu di-track per unit — contoh: roll kain, elektronik dengan IMEI, barang dengan nomor seri.",
            steps = listOf(
                "Aktifkan mode unit di form barang (atau saat pembelian, centang opsi unit).",
                "Saat pembelian, sistem buat unit per item (masing-masing punya kode/barcode sendiri).",
                "Scan barcode unit → sistem langsung kenali unit mana yang dijual.",
                "Status unit berubah otomatis: TERSEDIA → WIP (dipakai produksi) → TERJUAL.",
                "Pantau lewat laporan Unit (Stok Roll, Mutasi Roll, Kartu Roll)."
            ),
            fields = listOf(
                "Barcode" to "Barcode unik per unit (bisa label per roll/IMEI).",
                "Status" to "TERSEDIA / WIP (dikirim ke produksi/rekanan) / TERJUAL / HABIS.",
                "Rekanan WIP" to "Nama rekanan jika unit sedang diproses di luar (titip produksi).",
                "Kode Produksi" to "Kode produksi untuk tekstil/kain (roll)."
            ),
            tips = listOf(
                "Ideal untuk: kain per roll, HP/elektronik per IMEI, barang bernomor seri.",
                "Laporan 'Unit WIP (Di Rekanan)' menampilkan unit yang sedang di rekanan.",
                "Unit yang sudah TERJUAL tidak bisa dijual lagi."
            ),
            related = listOf("Barang", "Pembelian", "Produksi", "Laporan Unit")
        ),
        HelpItem(
            "Jenis",
            "Kategori kelompok barang. Kode jadi prefix kode barang.",
            steps = listOf(
                "Buka Master > Jenis.",
                "Klik '+' untuk tambah.",
                "Isi Kode (3 huruf, contoh: HDK).",
                "Isi Nama (contoh: HANDUK).",
                "Simpan."
            ),
            fields = listOf(
                "Kode" to "3 huruf unik. Jadi prefix kode barang (HDK → HDK2608001).",
                "Nama" to "Nama kategori. Tampil di filter laporan."
            ),
            tips = listOf(
                "Contoh kode: SPR(Sprei), BCV(Bedcover), SRG(Sarung), HDK(Handuk).",
                "Sudah di-seed otomatis saat setup."
            ),
            related = listOf("Barang")
        ),
        HelpItem(
            "Customer",
            "Data pelanggan. Untuk piutang dan laporan penjualan.",
            steps = listOf(
                "Buka Master > Customer.",
                "Klik '+' untuk tambah.",
                "Isi: Kode, Nama, Alamat, Telepon.",
                "Pilih Tipe Harga.",
                "Simpan."
            ),
            fields = listOf(
                "Kode" to "Kode unik customer.",
                "Nama" to "Nama customer. Tampil di nota dan laporan.",
                "Tipe Harga" to "Standard/Grosir/Grosir Spesial/Online. Menentukan harga jual.",
                "Alamat" to "Alamat customer.",
                "Telepon" to "Nomor telepon.",
                "Point" to "Poin loyalitas. Bertambah otomatis saat transaksi tunai."
            ),
            tips = listOf(
                "UMUM = customer default untuk transaksi tanpa data.",
                "Tipe harga menentukan harga jual otomatis."
            ),
            related = listOf("Customer Type", "Penjualan", "Piutang")
        ),
        HelpItem(
            "Supplier",
            "Data pemasok barang.",
            steps = listOf(
                "Buka Master > Supplier.",
                "Klik '+' untuk tambah.",
                "Isi: Kode, Nama, Alamat, Telepon.",
                "Simpan."
            ),
            tips = listOf("Kode supplier dipakai di pembelian."),
            related = listOf("Pembelian", "Retur Beli", "Hutang")
        ),
        HelpItem(
            "Customer Type",
            "Tipe harga untuk customer.",
            steps = listOf(
                "Buka Master > Customer Type.",
                "Lihat daftar tipe (sudah di-seed: Standard, Grosir, Grosir Spesial, Online).",
                "Tambah tipe baru: Nama, Default, Sort Order.",
                "Simpan."
            ),
            tips = listOf(
                "Standard = harga normal (default).",
                "Grosir/Grosir Spesial/Online = harga khusus.",
                "Harga per tipe: Master > Barang > Harga per Tipe."
            ),
            related = listOf("Customer", "Barang")
        ),
        HelpItem(
            "User",
            "Manajemen akun pengguna.",
            steps = listOf(
                "Buka Master > User.",
                "Klik '+' untuk tambah.",
                "Isi: Username, Password/PIN, Level.",
                "Simpan."
            ),
            tips = listOf("Level: Owner/Admin/Kasir/Produksi.", "PIN untuk login."),
            related = listOf("Hak Akses")
        ),
        HelpItem(
            "Hak Akses",
            "Pengaturan peran dan hak akses fitur.",
            steps = listOf(
                "Buka Master > Hak Akses.",
                "Pilih pengguna.",
                "Aktifkan/nonaktifkan akses per fitur.",
                "Simpan."
            ),
            tips = listOf("Owner = full akses.", "Kasir = hanya penjualan + lihat stok."),
            related = listOf("User")
        ),
        HelpItem(
            "Perusahaan",
            "Profil toko/perusahaan.",
            steps = listOf(
                "Buka Master > Perusahaan.",
                "Isi: Nama, Alamat, Telepon.",
                "Pilih Tipe Usaha.",
                "Simpan."
            ),
            tips = listOf(
                "Tipe usaha menentukan fitur yang aktif.",
                "Data tampil di header laporan dan struk."
            ),
            related = listOf("Lokasi")
        ),
        HelpItem(
            "Lokasi",
            "Pengaturan cabang/gudang.",
            steps = listOf(
                "Buka Master > Lokasi.",
                "Klik '+' untuk tambah.",
                "Isi: Kode, Nama.",
                "Simpan."
            ),
            tips = listOf("Minimal 1 lokasi. Untuk stock opname dan transfer."),
            related = listOf("Stock Opname", "Transfer Stock")
        ),
        HelpItem(
            "Meja",
            "Manajemen meja untuk restoran (F&B).",
            steps = listOf(
                "Buka Master > Meja.",
                "Klik '+' untuk tambah meja.",
                "Isi: Nama / Nomor Meja, Kapasitas (opsional).",
                "Simpan → meja siap dipakai di Resto Order & Reservasi."
            ),
            tips = listOf(
                "Fitur ini khusus tipe usaha F&B / Restoran.",
                "Meja dipakai di Resto Order dan Reservasi."
            ),
            related = listOf("Resto Order", "Reservasi")
        ),
        HelpItem(
            "EDC",
            "Kelola mesin EDC untuk pembayaran kartu.",
            steps = listOf(
                "Buka Master > EDC.",
                "Klik '+' untuk tambah.",
                "Isi: Nama, Tipe, Status.",
                "Simpan."
            ),
            related = listOf("Penjualan")
        ),
        HelpItem(
            "Biaya",
            "Biaya Operasional",
            steps = listOf(
                "Buka Master > Biaya.",
                "Klik '+' untuk tambah.",
                "Isi: Kode, Nama, Default Amount.",
                "Simpan."
            ),
            tips = listOf("Contoh: ongkir, packing, kirim."),
            related = listOf("Biaya Operasional")
        ),
        HelpItem(
            "Multi Price Barang",
            "Harga multi satuan untuk satu barang.",
            steps = listOf(
                "Buka Master > Barang.",
                "Pilih barang, klik 'MULTI PRICE'.",
                "Tambah satuan: Nama Satuan + Harga.",
                "Simpan."
            ),
            tips = listOf(
                "Contoh: 1 Box = 12 PCS, harga per box beda.",
                "Digunakan di pembelian dan penjualan."
            ),
            related = listOf("Barang", "Pembelian")
        ),
        HelpItem(
            "CoA (Chart of Account)",
            "Daftar akun akuntansi.",
            steps = listOf(
                "Buka Master > CoA.",
                "Lihat daftar akun (sudah di-seed).",
                "Tambah akun: Kode, Nama, Header.",
                "Simpan."
            ),
            tips = listOf(
                "Jangan ubah kode akun yang sudah dipakai.",
                "Connected Account = mapping akun default."
            ),
            related = listOf("Connected Account", "Jurnal")
        ),
        HelpItem(
            "Connected Account",
            "Mapping akun default per jenis transaksi.",
            steps = listOf(
                "Buka Master > Connected Account.",
                "Lihat daftar: Fungsi → Akun CoA.",
                "Edit: pilih fungsi → pilih akun.",
                "Simpan."
            ),
            tips = listOf(
                "PERSEDIAAN, PENJUALAN, HPP, HUTANG, PIUTANG.",
                "Jika kosong, pakai default sistem."
            ),
            related = listOf("CoA", "Jurnal")
        )
    )
)
