/*
 * Builds the Transaksi help section as a single HelpSection value, made entirely from Indonesian
 * string literals, the ShoppingCart icon and the theme colour primary. Each HelpItem in the list
 * describes one transaction screen and fills only the lists that screen needs, such as steps,
 * fields, tips, warnings, troubleshooting and shortcuts. Any parameter left out takes the default
 * that HelpItem declares. Fields are label-to-explanation pairs built with to. Nothing here reads
 * settings or data, so keys, amounts and rules in the text, such as F12 or the Rp 200.000 void
 * limit, are only words and must be kept in step with the screens by hand.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.primary

/**
 * Step numbers are written inside the step strings themselves. The first two items also mix '===
 * ... ===' headers, blank strings and indented sub-steps in as ordinary entries. Inserting a step
 * therefore means renumbering by hand and updating in-text references such as 'langkah 3-6' and
 * 'lihat nomor 19'. Related values are plain strings. Some equal a title here exactly (Kas Keluar,
 * Resto Order), while others, such as Penjualan or Retur Jual, are shorter labels that match no
 * title in this list. Worked example of the allocation formula: items worth 300.000 and 200.000
 * split a 50.000 fee as 30.000 and 20.000, so at qty 10 the first item's HPP rises by 3.000 per
 * unit.
 */
fun transaksiSection() = HelpSection(
    title = "Transaksi",
    description = "Panduan semua jenis transaksi: penjualan, pembelian, retur, stok, kas.",
    icon = Icons.Default.ShoppingCart,
    color = primary,
    items = listOf(
        HelpItem(
            title = "Penjualan (POS / Kasir)",
            description = "Transaksi jual barang ke customer. Panduan lengkap untuk kasir pemula.",
            steps = listOf(
                "=== CARA MENAMBAH BARANG ===",
                "1. Buka Transaksi > Penjualan.",
                "2. Pilih Customer (opsional):",
                "   - Ketik kode/nama customer di kolom customer, atau",
                "   - Klik kolom customer > pilih dari daftar, atau",
                "   - Jika tidak dipilih = customer 'UMUM' (tunai).",
                "3. Tambah barang:",
                "   a) SCAN BARCODE: Arahkan scanner ke barcode barang → otomatis masuk cart.",
                "   b) KETIK KODE: Ketik kode barang di kolom barcode > Enter.",
                "   c) CARI MANUAL: Tekan F5 > cari berdasarkan nama/kode > pilih.",
                "   d) BARANG TANPA BARCODE: Ketik nama barang di kolom barcode > F5 > pilih dari daftar.",
                "4. Jika barang punya varian (ukuran/warna) → popup varian muncul, pilih varian.",
                "5. Qty otomatis 1 (jika autoQty aktif). Jika tidak aktif, ketik qty manual.",
                "6. Harga otomatis dari master. Jika manualPrice aktif, bisa di-override.",
                "7. Ulangi langkah 3-6 untuk semua barang.",
                "",
                "=== CARA MENGUBAH QTY DI CART ===",
                "8. Jika sudah masuk cart tapi mau ubah qty (contoh: dari 5 jadi 3):",
                "   a) Tekan F3 → item teratas di cart masuk mode edit.",
                "   b) Ketik qty baru (contoh: 3) > Enter.",
                "   c) Qty berubah, harga otomatis menyesuaikan.",
                "   d) ATAU: tekan NumPad + untuk tambah qty satu per satu.",
                "",
                "=== CARA MENGHAPUS ITEM DARI CART ===",
                "9. Untuk hapus satu item:",
                "   a) Klik item yang akan dihapus di cart, atau",
                "   b) Gunakan panah ↑↓ untuk navigasi ke item, lalu tekan Delete.",
                "   c) Item terhapus dari cart, stok kembali.",
                "10. Untuk hapus SEMUA item (batal belanja):",
                "   a) Tekan Escape, atau",
                "   b) Klik tombol Back/Kembali, atau",
                "   c) Jika sudah ada item di cart, muncul konfirmasi 'Batal Transaksi?' → pilih Ya.",
                "   d) Semua item terhapus, cart kosong.",
                "",
                "=== CARA BATAL SEBAGIAN (hapus beberapa item saja) ===",
                "11. Untuk batal sebagian item:",
                "   a) Pilih item yang mau dihapus (klik atau panah).",
                "   b) Tekan Delete.",
                "   c) Ulangi untuk semua item yang mau dihapus.",
                "   d) Sisanya tetap di cart, bisa dilanjutkan belanja.",
                "",
                "=== CARA BAYAR (Pembayaran) ===",
                "12. Setelah semua barang di cart, klik tombol 'BAYAR' atau tekan F12.",
                "13. Pilih metode bayar:",
                "   a) TUNAI: Masukkan jumlah bayar. Sistem hitung kembalian otomatis.",
                "   b) KARTU DEBIT/KREDIT: Pilih bank/EDC, masukkan nomor kartu.",
                "   c) QRIS: Sistem generate kode QR, customer scan.",
                "   d) TRANSFER: Pilih bank tujuan.",
                "   e) GABUNGAN: Pilih beberapa metode sekaligus.",
                "",
                "=== BAYAR GABUNGAN (Tunai + Card/QRIS) ===",
                "14. Contoh: Total belanja Rp 150.000, customer bayar Rp 100.000 tunai + Rp 50.000 QRIS.",
                "   a) Klik 'BAYAR'.",
                "   b) Pilih 'Gabungan'.",
                "   c) Input: Tunai = 100000, QRIS = 50000.",
                "   d) Pastikan total bayar = total belanja.",
                "   e) Simpan.",
                "",
                "=== BAYAR CICILAN / SEBAGIAN (PIUTANG) ===",
                "15. Jika customer hanya bayar sebagian (contoh: total Rp 150.000, bayar Rp 100.000):",
                "   a) Pilih customer (WAJIB untuk piutang).",
                "   b) Isi jumlah bayar di kolom tunai: 100000.",
                "   c) Sisa Rp 50.000 otomatis menjadi PIUTANG.",
                "   d) Simpan → struk tercetak, catatan: 'Sisa: Rp 50.000'.",
                "   e) Customer bisa bayar sisa nanti via Transaksi > Piutang.",
                "",
                "=== BAYAR NANTI (BON / PIUTANG PENUH) ===",
                "16. Jika customer tidak bayar sama sekali (bon/ngebon):",
                "   a) Pilih customer (WAJIB).",
                "   b) Di kolom bayar, isi: 0 (atau biarkan kosong).",
                "   c) Total belanja otomatis menjadi PIUTANG PENUH.",
                "   d) Simpan → struk tercetak, catatan: 'Belum Bayar'.",
                "   e) Customer bisa bayar nanti via Transaksi > Piutang.",
                "",
                "=== PENDING (Simpan Sementara) ===",
                "17. Jika customer belum tentu jadi beli atau ingin bayar nanti:",
                "   a) Setelah semua barang di cart, tekan F10 (atau klik 'Pending').",
                "   b) Transaksi tersimpan sebagai PENDING (belum final).",
                "   c) Cart kosong, bisa melayani customer lain.",
                "   d) Status: 'Pending' di daftar transaksi.",
                "",
                "=== MEMANGGIL TRANSAKSI PENDING ===",
                "18. Untuk melanjutkan transaksi pending:",
                "   a) Tekan F9 (atau klik 'Daftar Pending').",
                "   b) Muncul daftar transaksi pending.",
                "   c) Pilih transaksi yang akan dilanjutkan.",
                "   d) Cart terisi ulang dengan barang dari transaksi pending.",
                "   e) Lanjutkan belanja atau langsung bayar.",
                "",
                "=== JIKA CUSTOMER TIDAK JADI BELI (BATAL PENUH) ===",
                "19. Jika customer membatalkan SELURUH pembelian:",
                "   a) Tekan Escape, atau",
                "   b) Klik tombol Back, atau",
                "   c) Jika sudah ada item: konfirmasi 'Batal Transaksi?' → pilih Ya.",
                "   d) Cart kosong, tidak ada transaksi tercatat.",
                "",
                "=== JIKA CUSTOMER TIDAK JADI BELI SEBAGIAN ===",
                "20. Jika customer mengurangi barang dari yang sudah di-cart:",
                "   a) Pilih barang yang tidak jadi dibeli.",
                "   b) Tekan Delete → barang terhapus dari cart.",
                "   c) Sisa barang tetap di cart, lanjutkan belanja.",
                "   d) Jika semua barang dihapus = batal penuh (lihat nomor 19).",
                "",
                "=== JIKA BARANG TIDAK PUNYA BARCODE ===",
                "21. Jika barang tidak ada barcode:",
                "   a) Ketik NAMA barang di kolom barcode.",
                "   b) Tekan F5 untuk membuka pencarian.",
                "   c) Cari berdasarkan nama atau kode.",
                "   d) Pilih barang dari daftar.",
                "   e) Barang masuk ke cart.",
                "   f) Alternatif: ketik kode barang langsung jika sudah hafal."
            ),
            fields = listOf(
                "Customer" to "Pilih dari daftar. Default: UMUM (tunai). Wajib dipilih untuk piutang/bon.",
                "Barcode/Kode" to "Input barang: scan / ketik kode / F5 cari manual.",
                "Qty" to "Jumlah item. Default 1 (autoQty). Bisa diubah via F3 atau NumPad+.",
                "Harga" to "Harga jual dari master. Bisa di-override jika manualPrice aktif.",
                "Diskon Item" to "Diskon per item (Rp atau %). Kolom diskon di cart.",
                "Diskon Akhir" to "Diskon dari total transaksi. Di bagian bawah (F11).",
                "Metode Bayar" to "Tunai/Kartu/QRIS/Transfer/Gabungan.",
                "Lokasi" to "Lokasi pengambilan barang. Default dari setting.",
                "No. Batch" to "Untuk barang dengan batch tracking (expired date).",
                "Varian" to "Jika barang punya varian (ukuran/warna), pilih dari popup.",
                "Unit" to "Jika pakai unit tracking (IMEI-like), pilih unit spesifik."
            ),
            tips = listOf(
                "Harga Grosir/Special otomatis berdasarkan tipe customer.",
                "Diskon akhir > diskon item (prioritas).",
                "Transaksi pending = simpan sementara, bisa dilanjutkan nanti.",
                "Bayar gabungan: total bayar harus sama dengan total belanja.",
                "Piutang: pilih customer dulu, lalu bayar sebagian atau 0.",
                "Void: buka History > pilih transaksi > Void > alasan.",
                "Jika salah barcode: tekan Escape, lalu ketik ulang.",
                "Untuk barang tanpa barcode: ketik nama > F5 > pilih."
            ),
            warnings = listOf(
                "Qty = stok berkurang LANGSUNG! Pastikan benar sebelum simpan.",
                "Void > Rp 200.000 butuh verifikasi supervisor.",
                "Edit tidak tersedia setelah simpan. Gunakan void + buat baru.",
                "Piutang tanpa pilih customer = error! Selalu pilih customer dulu.",
                "Bayar gabungan: pastikan total bayar = total belanja."
            ),
            related = listOf("Retur Jual", "Piutang", "Penerimaan Piutang", "History"),
            troubleshooting = listOf(
                "Barcode tidak terbaca? → Cek koneksi scanner, atau ketik nama barang manual > F5.",
                "Harga salah? → Cek master barang, pastikan harga jual sudah benar.",
                "Stok minus? → Cek laporan stok, mungkin ada transaksi yang belum tercatat.",
                "Struk tidak tercetak? → Cek printer di Tools > Setting > Printer.",
                "Kembalian salah? → Pastikan jumlah bayar benar.",
                "Item salah di cart? → F3 untuk edit, Delete untuk hapus.",
                "Customer salah? → F4 untuk ganti customer.",
                "Qty salah setelah masuk cart? → F3 > ketik qty baru > Enter.",
                "Tidak bisa bayar? → Pastikan total bayar >= total belanja.",
                "Piutang error? → Pastikan customer sudah dipilih sebelum bayar."
            ),
            shortcuts = listOf(
                "=== TOMBOL FUNCTION ===",
                "F1 = toggle History transaksi",
                "F2 = fokus kolom barcode (untuk scan/ketik barang)",
                "F3 = edit item teratas di cart (ubah qty/harga/diskon)",
                "F4 = fokus kolom customer",
                "F5 = buka pencarian barang (search dialog)",
                "F6 = navigasi ke Kas Keluar",
                "F7 = navigasi ke Kas Masuk",
                "F9 = lihat daftar transaksi PENDING",
                "F10 = simpan transaksi sebagai PENDING",
                "F11 = fokus kolom diskon akhir",
                "F12 = fokus kolom bayar tunai (mulai proses bayar)",
                "",
                "=== TOMBOL LAINNYA ===",
                "Delete = hapus item yang dipilih dari cart",
                "Enter/NumPad Enter = tambah barang ke cart / konfirmasi",
                "Escape = batal / tutup dialog / kembali",
                "NumPad + = tambah qty (saat edit item di cart)",
                "Arrow ↑↓ = navigasi item di cart",
                "Arrow ←→ = navigasi antar kolom (qty/harga/diskon)",
                "",
                "=== KOMBINASI TOMBOL ===",
                "Ctrl+R = buka form resep (mode Apotek/Manufaktur)",
                "Ctrl+B = buka dialog batch"
            )
        ),
        HelpItem(
            title = "Pembelian",
            description = "Penerimaan barang dari supplier. Panduan lengkap untuk kasir/gudang.",
            steps = listOf(
                "=== CARA MEMULAI PEMBELIAN ===",
                "1. Buka Transaksi > Pembelian.",
                "2. Pilih Supplier (klik kolom supplier > pilih dari daftar).",
                "3. Isi No. Nota (nomor faktur dari supplier).",
                "4. Isi No. DO (Delivery Order) jika ada (opsional).",
                "",
                "=== MENAMBAH BARANG ===",
                "5. Tambah barang:",
                "   a) SCAN BARCODE: Arahkan scanner ke barcode barang.",
                "   b) KETIK KODE: Ketik kode barang di kolom kode > Enter.",
                "   c) CARI MANUAL: Tekan F5 > cari berdasarkan nama/kode > pilih.",
                "6. Jika barang punya satuan berbeda, pilih satuan yang sesuai.",
                "7. Isi Harga Beli per item.",
                "8. Isi Qty per item.",
                "9. Ulangi langkah 5-8 untuk semua barang.",
                "",
                "=== JIKA BARANG BELUM ADA DI DATA ===",
                "10. Saat ketik kode barang yang belum ada, sistem otomatis tampilkan popup 'Tambah Barang'.",
                "11. Isi data barang baru:",
                "   a) Kode Barang (auto-generated atau manual).",
                "   b) Nama Barang.",
                "   c) Satuan.",
                "   d) Jenis (pilih dari dropdown).",
                "   e) HPP (harga beli).",
                "   f) Harga Jual.",
                "12. Klik 'Simpan'. Barang baru tersimpan di master.",
                "13. Barang otomatis masuk ke cart pembelian.",
                "",
                "=== MENGUBAH QTY DI CART ===",
                "14. Jika sudah masuk cart tapi mau ubah qty:",
                "   a) Tekan F3 → item teratas di cart masuk mode edit.",
                "   b) Ketik qty baru > Enter.",
                "   c) ATAU: pilih item di cart > klik qty > ketik ulang.",
                "",
                "=== MENGHAPUS ITEM DARI CART ===",
                "15. Untuk hapus satu item:",
                "   a) Klik item yang akan dihapus.",
                "   b) Tekan Delete.",
                "   c) Item terhapus dari cart.",
                "16. Untuk batal seluruh pembelian:",
                "   a) Tekan Escape, atau",
                "   b) Klik tombol Batal, atau",
                "   c) Konfirmasi 'Batal Transaksi?' → pilih Ya.",
                "",
                "=== JIKA HARGA BELI BERUBAH ===",
                "17. Saat input harga beli baru, sistem tampilkan dialog 'Update Harga Jual?'",
                "   a) Pilih 'Ya' untuk update harga jual otomatis berdasarkan margin.",
                "   b) Pilih 'Tidak' jika ingin harga jual tetap.",
                "   c) HPP weighted average akan berubah setelah pembelian disimpan.",
                "",
                "=== UNTUK USAHA NON-PKP (Exclude PPN) ===",
                "18. Jika nota supplier EXCLUDE PPN (harga sudah termasuk PPN):",
                "   a) Buka Calculator PPN (Ctrl+P atau klik tombol 'PPN Calculator').",
                "   b) Masukkan harga total (sudah termasuk PPN).",
                "   c) Sistem hitung: Harga Netto = Harga / 1.11.",
                "   d) Masukkan harga netto ke kolom Harga Beli.",
                "19. Jika satuan di nota beda dengan data barang:",
                "   a) Buka Calculator Harga Satuan (Ctrl+H atau klik tombol 'Converter').",
                "   b) Masukkan: Total Harga, Qty, Satuan di nota.",
                "   c) Masukkan: Satuan di data barang.",
                "   d) Sistem hitung harga per satuan data barang.",
                "   e) Masukkan hasilnya ke kolom Harga Beli.",
                "",
                "=== BIAYA PEROLEHAN ===",
                "20. Jika ada biaya perolehan (ongkir, bongkar muat):",
                "   a) Expand card 'Kode Produksi & Biaya Perolehan'.",
                "   b) Isi total biaya perolehan.",
                "   c) Sistem otomatis alokasikan ke setiap item berdasarkan proporsi harga (PSAK 14).",
                "",
                "=== MENYELESAIKAN TRANSAKSI ===",
                "21. Setelah semua barang di cart:",
                "   a) Klik tombol 'SIMPAN' atau tekan F12.",
                "   b) Review total pembelian.",
                "",
                "=== PENCATATAN PEMBAYARAN ===",
                "22. Pilih metode bayar:",
                "   a) TUNAI: Isi jumlah bayar di kolom tunai.",
                "   b) HUTANG: Kosongkan kolom tunai, isi jatuh tempo.",
                "23. Untuk HUTANG:",
                "   a) Pastikan kolom tunai = 0.",
                "   b) Isi 'Jatuh Tempo' dengan tanggal jatuh tempo.",
                "   c) Hutang tercatat di sistem.",
                "   d) Customer supplier bisa bayar nanti via Transaksi > Hutang.",
                "24. Klik 'SIMPAN'. Stok bertambah, HPP terupdate, jurnal otomatis.",
                "",
                "=== CETAK BARCODE ===",
                "25. Untuk cetak label barcode per unit:",
                "   a) Centang 'Cetak Barcode' sebelum simpan.",
                "   b) Setelah simpan, dialog cetak barcode muncul.",
                "   c) Pilih printer, cetak."
            ),
            fields = listOf(
                "Supplier" to "Pemasok barang. Wajib dipilih.",
                "No. Nota" to "Nomor faktur dari supplier. Untuk referensi dan pencarian.",
                "No. DO" to "Nomor Delivery Order (opsional).",
                "Kode Barang" to "Input: scan barcode / ketik kode / F5 cari manual. Jika tidak ada → popup Tambah Barang.",
                "Harga Beli" to "HARGA INI MENENTUKAN HPP! Saat diubah, weighted average berubah.",
                "Qty" to "Jumlah item yang dibeli.",
                "Biaya Perolehan" to "Ongkir, bongkar muat, dll. Dialokasikan otomatis ke item (PSAK 14).",
                "Satuan" to "Satuan pembelian. Bisa beda dari satuan jual (Multi Price).",
                "Jatuh Tempo" to "Tanggal jatuh tempo hutang. Untuk pembayaran belakangan.",
                "No. Batch" to "Batch tracking (expired date).",
                "Tunai" to "Jumlah yang dibayar tunai. Isi 0 untuk hutang penuh.",
                "Non-Tunai" to "Jumlah yang dibayar non-tunai (transfer, dll)."
            ),
            tips = listOf(
                "HPP = weighted average: ((stokLama x hppLama) + (qtyBeli x hargaBeli)) / (stokLama + qtyBeli).",
                "lastHpp = harga beli terakhir (referensi).",
                "Biaya Perolehan masuk akun Persediaan via jurnal.",
                "Edit: History > pilih > edit.",
                "Cetak Barcode: centang sebelum simpan.",
                "Jika barang tidak ada: popup Tambah Barang otomatis muncul.",
                "Calculator PPN: untuk nota exclude PPN.",
                "Converter Satuan: untuk satuan berbeda antara nota dan data barang."
            ),
            warnings = listOf(
                "Harga Beli yang salah = HPP salah = laporan keuangan salah!",
                "Retur mempengaruhi HPP juga.",
                "Pastikan No. Nota unik per supplier.",
                "Hutang tanpa jatuh tempo = error! Selalu isi jatuh tempo."
            ),
            related = listOf("Retur Beli", "Supplier", "Hutang", "Master > Barang"),
            troubleshooting = listOf(
                "HPP tidak update? → Cek stok awal harus ada.",
                "Biaya Perolehan tidak masuk? → Cek Connected Account.",
                "Barang tidak ditemukan? → Popup Tambah Barang otomatis muncul.",
                "Harga beli salah? → Edit pembelian sebelum tutup buku.",
                "Qty salah? → F3 untuk edit, stok otomatis adjust.",
                "Hutang error? → Pastikan jatuh tempo sudah diisi.",
                "PPN salah? → Gunakan PPN Calculator (Ctrl+P)."
            ),
            shortcuts = listOf(
                "=== TOMBOL FUNCTION ===",
                "F3 = edit item teratas di cart",
                "F4 = fokus kolom supplier",
                "F5 = buka pencarian barang",
                "F11 = fokus kolom diskon",
                "F12 = fokus kolom bayar / simpan",
                "",
                "=== TOMBOL LAINNYA ===",
                "Delete = hapus item yang dipilih dari cart",
                "Enter = tambah barang / konfirmasi",
                "Escape = batal / tutup dialog",
                "Insert = toggle tampilan list/form",
                "",
                "=== KOMBINASI TOMBOL ===",
                "Ctrl+H = buka Calculator Harga Satuan",
                "Ctrl+P = buka PPN Calculator",
                "Ctrl+B = buka dialog batch"
            )
        ),
        HelpItem(
            title = "Biaya Perolehan (Ongkir & Biaya Lain)",
            description = "Saat pembelian, biaya tambahan (ongkir, bongkar muat, dll) bisa dialokasikan ke harga pokok barang — sesuai PSAK 14.",
            steps = listOf(
                "Buka Transaksi > Pembelian.",
                "Isi barang seperti biasa (harga beli + qty).",
                "Expand card 'Kode Produksi & Biaya Perolehan' (di bagian bawah form).",
                "Isi total biaya perolehan (contoh: ongkir Rp 50.000).",
                "Sistem otomatis alokasikan biaya ke setiap barang proporsional (berdasarkan nilai).",
                "Simpan. HPP barang naik = (harga beli + alokasi biaya / qty).",
                "Jurnal: Persediaan (D) += biaya, Kas/Bank (C) += biaya.",
            ),
            fields = listOf(
                "Biaya Perolehan (header)" to "Total ongkir/biaya lain untuk nota ini.",
                "Alokasi otomatis" to "Proporsi = (harga × qty barang) / total nilai nota × total biaya.",
                "HPP final" to "Harga beli + (alokasi biaya perolehan / qty).",
            ),
            tips = listOf(
                "Penting untuk usaha yang sering beli dengan ongkir — supaya HPP & laba akurat.",
                "Bisa pakai Expedisi: pilih expedisi, biaya dicatat sebagai hutang expedisi.",
                "Biaya masuk ke akun Persediaan (bukan biaya operasional).",
            ),
            related = listOf("Pembelian", "Expedisi", "Laporan Keuangan"),
            troubleshooting = listOf(
                "Biaya tidak masuk jurnal? → Cek Connected Account untuk akun Persediaan.",
                "HPP tidak naik? → Pastikan qty & harga beli terisi sebelum simpan.",
            )
        ),
        HelpItem(
            title = "Retur Penjualan",
            description = "Pengembalian barang dari customer. Stok kembali.",
            steps = listOf(
                "Buka Transaksi > Retur Jual.",
                "Cari transaksi asal (scan nota / ketik nomor).",
                "Pilih barang yang diretur.",
                "Isi qty retur.",
                "Pilih metode: Tunai / Potong Piutang.",
                "Simpan → stok bertambah, jurnal otomatis."
            ),
            tips = listOf(
                "Retur bisa sebagian.",
                "HPP dikembalikan = HPP saat beli."
            ),
            related = listOf("Penjualan", "Piutang")
        ),
        HelpItem(
            title = "Retur Pembelian",
            description = "Pengembalian barang ke supplier. Stok berkurang.",
            steps = listOf(
                "Buka Transaksi > Retur Beli.",
                "Cari transaksi pembelian asal.",
                "Pilih barang, isi qty retur.",
                "Simpan → stok berkurang, jurnal otomatis."
            ),
            related = listOf("Pembelian", "Hutang")
        ),
        HelpItem(
            title = "Pembayaran Hutang",
            description = "Bayar hutang ke supplier.",
            steps = listOf(
                "Buka Transaksi > Hutang.",
                "Pilih supplier.",
                "Lihat daftar hutang belum lunas.",
                "Pilih transaksi, isi jumlah bayar.",
                "Pilih metode: Tunai / Transfer.",
                "Simpan → hutang berkurang."
            ),
            tips = listOf("Bayar sebagian diperbolehkan."),
            related = listOf("Pembelian", "Retur Beli")
        ),
        HelpItem(
            title = "Penerimaan Piutang",
            description = "Terima pembayaran dari customer (piutang).",
            steps = listOf(
                "Buka Transaksi > Piutang.",
                "Pilih customer.",
                "Lihat daftar piutang belum lunas.",
                "Pilih transaksi, isi jumlah bayar.",
                "Simpan → piutang berkurang."
            ),
            tips = listOf(
                "Bayar sebagian diperbolehkan.",
                "Point loyalty bertambah jika bayar tunai."
            ),
            related = listOf("Penjualan", "Retur Jual")
        ),
        HelpItem(
            title = "Biaya Operasional",
            description = "Catat pengeluaran rutin operasional.",
            steps = listOf(
                "Buka Transaksi > Biaya Operasional.",
                "Isi tanggal, pilih jenis biaya.",
                "Isi jumlah + keterangan.",
                "Simpan → jurnal: Debit Akun Biaya, Kredit Kas."
            ),
            tips = listOf("Jenis biaya di-setup di Master > Biaya."),
            related = listOf("Master > Biaya", "Kas Keluar")
        ),
        HelpItem(
            title = "Kas Keluar",
            description = "Pencatatan pengeluaran kas.",
            steps = listOf(
                "Buka Transaksi > Kas Keluar.",
                "Isi tanggal, pilih akun tujuan.",
                "Isi jumlah + keterangan.",
                "Simpan → jurnal: Debit Akun, Kredit Kas."
            ),
            related = listOf("Kas Masuk", "Biaya Operasional")
        ),
        HelpItem(
            title = "Kas Masuk",
            description = "Pencatatan penerimaan kas.",
            steps = listOf(
                "Buka Transaksi > Kas Masuk.",
                "Isi tanggal, pilih akun sumber.",
                "Isi jumlah + keterangan.",
                "Simpan → jurnal: Debit Kas, Kredit Akun."
            ),
            related = listOf("Kas Keluar", "Piutang")
        ),
        HelpItem(
            title = "Stock Opname",
            description = "Penyesuaian stok fisik vs stok sistem.",
            steps = listOf(
                "Buka Transaksi > Stock Opname.",
                "Pilih lokasi.",
                "Input stok fisik per barang (manual / import Excel).",
                "Review selisih (positif = stok naik, negatif = stok turun).",
                "Simpan → stok disesuaikan, jurnal otomatis."
            ),
            tips = listOf(
                "Lakukan berkala (mingguan/bulanan).",
                "Cetak form kosong untuk input manual."
            ),
            related = listOf("Laporan > Stock", "Laporan > Opname")
        ),
        HelpItem(
            title = "Transfer Stock",
            description = "Mutasi stok antar lokasi/gudang.",
            steps = listOf(
                "Buka Transaksi > Transfer.",
                "Pilih lokasi asal + tujuan.",
                "Tambah barang, isi qty.",
                "Simpan → stok berkurang di asal, bertambah di tujuan."
            ),
            related = listOf("Master > Lokasi", "Laporan > Mutasi Stock")
        ),
        HelpItem(
            title = "Uang Muka Supplier",
            description = "Pembayaran uang muka / DP ke supplier untuk transaksi pembelian.",
            steps = listOf(
                "Buka Transaksi > Uang Muka Supplier.",
                "Pilih supplier.",
                "Isi jumlah uang muka (DP) dan keterangan.",
                "Pilih metode pembayaran: Tunai / Transfer.",
                "Simpan → uang muka tercatat dan bisa dipakai untuk pelunasan pembelian."
            ),
            tips = listOf(
                "Uang muka mengurangi total hutang saat pembelian berikutnya.",
                "Laporan terkait ada di Laporan > Pembayaran Hutang."
            ),
            related = listOf("Pembelian", "Pembayaran Hutang")
        ),
        HelpItem(
            title = "Expedisi",
            description = "Transaksi ekspedisi / pengiriman barang dengan ongkos kirim.",
            steps = listOf(
                "Buka Transaksi > Expedisi.",
                "Pilih atau tambah data ekspedisi.",
                "Isi detail pengiriman dan ongkos kirim.",
                "Simpan → transaksi ekspedisi tercatat."
            ),
            related = listOf("Pembelian", "Biaya Operasional")
        ),
        HelpItem(
            title = "Bilyet Giro",
            description = "Pencatatan pembayaran / penerimaan via Bilyet Giro (BG).",
            steps = listOf(
                "Buka Transaksi > Bilyet Giro.",
                "Pilih jenis: BG Keluar / BG Masuk.",
                "Isi data BG: nomor, bank, tanggal jatuh tempo, jumlah.",
                "Simpan → BG tercatat dan bisa di-cek / di-kliring."
            ),
            tips = listOf(
                "BG yang sudah jatuh tempo bisa ditandai selesai / cair.",
                "Status BG terlihat di daftar: Aktif / Cair / Batal."
            ),
            related = listOf("Pembayaran Hutang", "Penerimaan Piutang")
        ),
        HelpItem(
            title = "Resto Order",
            description = "POS khusus restoran / F&B: pesanan meja, pelayan, dapur.",
            steps = listOf(
                "Buka Transaksi > Resto Order.",
                "Pilih meja (atau buat order baru).",
                "Pilih pelayan dan tipe order.",
                "Tambah menu ke pesanan.",
                "Simpan pesanan → masuk ke dapur / kasir.",
                "Saat pelanggan bayar, selesaikan transaksi seperti penjualan biasa."
            ),
            tips = listOf(
                "Fitur ini tersedia untuk tipe usaha F&B / Restoran.",
                "Laporan terkait: Penjualan per Meja, per Tipe Order, per Pelayan."
            ),
            related = listOf("Penjualan", "Meja", "Reservasi")
        ),
        HelpItem(
            title = "Penggunaan Stok",
            description = "Mencatat stok bahan yang dipakai (F&B) di luar penjualan.",
            steps = listOf(
                "Buka Transaksi > Penggunaan Stok.",
                "Pilih barang/bahan yang dipakai.",
                "Isi qty dan keterangan.",
                "Simpan → stok berkurang, jurnal otomatis."
            ),
            related = listOf("Penjualan", "Stock Opname")
        ),
        HelpItem(
            title = "Reservasi",
            description = "Manajemen reservasi meja untuk restoran.",
            steps = listOf(
                "Buka Transaksi > Reservasi.",
                "Pilih tanggal dan meja.",
                "Isi nama customer / jumlah tamu.",
                "Simpan → reservasi tercatat dan tampil di daftar."
            ),
            tips = listOf(
                "Reservasi aktif tampil di daftar dengan status.",
                "Fitur ini khusus tipe usaha F&B / Restoran."
            ),
            related = listOf("Meja", "Resto Order")
        )
    )
)
