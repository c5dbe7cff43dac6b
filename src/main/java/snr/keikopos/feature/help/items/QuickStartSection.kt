/*
 * Builds the quick-start help section as fixed data, with no input and no branching. The function
 * fills a local list with nine HelpItem values and wraps it in a HelpSection that carries the
 * PlayArrow icon and the SuccessSoft colour. Each item sets only the properties it needs through
 * named arguments, so the properties it leaves out fall back to the defaults HelpItem declares.
 * The `fields` entries are built with `to`, so each is a Pair of a label and its explanation. The
 * `steps`, `notes`, `warnings`, `troubleshooting`, `shortcuts` and `related` entries are plain
 * string lists kept in the order written.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.SuccessSoft

/**
 * Builds the "Mulai dari Sini" help section as static content. Each call returns a fresh section
 * with a new list, so callers never share mutable state between invocations.
 */
fun quickStartSection(): HelpSection {
    // The list starts empty, and each following `add` appends exactly one item at the end. Nothing
    // checks for duplicates, so adding a second item with an existing title would show both
    // entries rather than replace the first. The list is mutated only inside this function before
    // it is handed to the section. Any new item therefore has to be added before the `return`, at
    // the position where it should appear.
    val items = mutableListOf<HelpItem>()

    // This overview sets out the Master → Transaksi → Laporan sequence that the later items depend
    // on. Its related entries are plain strings, so renaming a section elsewhere will not
    // update them here.
    items.add(HelpItem(
        title = "Konsep Dasar: 3 Bagian Utama",
        description = "SolleRo punya 3 bagian utama: MASTER (data awal), TRANSAKSI (kegiatan harian), dan LAPORAN (hasil). Pahami ini dulu supaya tidak bingung harus mulai dari mana.",
        steps = listOf(
            "MASTER = data awal (INPUT). Isi di sini: Perusahaan, Lokasi, Jenis, Supplier, Barang, Customer. Data ini dipakai di semua transaksi.",
            "TRANSAKSI = kegiatan jual-beli (AKTIVITAS). Catat di sini: Penjualan, Pembelian, Kas Masuk, Kas Keluar, Retur.",
            "LAPORAN = hasil rekap (OUTPUT). Lihat di sini: Penjualan, Stok, Piutang, Hutang, Laba Rugi, Neraca."
        ),
        notes = listOf(
            "Urutan yang benar: MASTER dulu → TRANSAKSI → LAPORAN. Tanpa master, transaksi tidak bisa diinput.",
            "Laporan terisi otomatis dari transaksi. Anda tidak perlu mengisi laporan secara manual.",
            "Semua data tersimpan otomatis ke database lokal (offline-first)."
        ),
        warnings = listOf("JANGAN langsung transaksi sebelum data master (Perusahaan, Lokasi, Jenis, Supplier, Barang) lengkap."),
        related = listOf("Master", "Transaksi", "Laporan")
    ))

    // Login comes before Registrasi even though registration happens first, because returning
    // users look for login more often. Keep this order unless the screen that renders the section
    // sorts items itself.
    items.add(HelpItem(
        title = "Login",
        description = "Cara masuk ke aplikasi dengan akun master atau user kasir.",
        steps = listOf(
            "Buka aplikasi SolleRo.",
            "Masukkan email / username dan password (atau PIN untuk kasir).",
            "Jika lupa password, gunakan tombol lupa password / reset.",
            "Klik 'Login' / tekan Enter untuk masuk.",
            "Setelah masuk, pilih perusahaan/lokasi jika diminta."
        ),
        notes = listOf("Akun master dibuat saat registrasi pertama kali.", "User kasir dibuat di Master > User dengan PIN.", "Mode Cloud: pastikan koneksi internet untuk verifikasi."),
        troubleshooting = listOf("Login gagal? → Cek email/password, atau reset password.", "Lupa password? → Gunakan tombol lupa password di halaman login."),
        related = listOf("Registrasi", "Login Master")
    ))

    // The Login item above names this item in its `related` list by the exact text "Registrasi".
    // Renaming this title without editing that string leaves the reference pointing at nothing in
    // this section. Its own `related` entries, "Login" and the setup title, are the exact titles
    // of items in this same function. The OTP step applies only in Cloud mode, but it sits in the
    // single step list and says so in its own wording, because no separate list exists per mode.
    // The troubleshooting lines use the "question → answer" form, matching the Login item.
    items.add(HelpItem(
        title = "Registrasi",
        description = "Membuat akun master baru untuk pertama kali menggunakan SolleRo.",
        steps = listOf(
            "Buka aplikasi. Jika belum ada akun, muncul halaman registrasi.",
            "Isi nama, email, dan password.",
            "Konfirmasi password.",
            "Mode Cloud: verifikasi OTP yang dikirim ke email.",
            "Klik 'Daftar' / 'Registrasi'.",
            "Login dengan akun yang baru dibuat, lalu ikuti panduan Setup Pertama Kali."
        ),
        notes = listOf("Email digunakan sebagai identitas tenant di mode Cloud.", "Simpan email & password di tempat aman — ini akun master.", "Jika sudah punya akun, langsung login."),
        troubleshooting = listOf("OTP tidak terkirim? → Cek folder spam, atau minta kirim ulang.", "Email sudah terdaftar? → Langsung login, jangan registrasi ulang."),
        related = listOf("Login", "Setup Pertama Kali (5 Menit)")
    ))

    // This title must match the topic string "Setup Pertama Kali (5 Menit)" that the Registrasi
    // item lists in its related. If the title changes, that link text no longer points at
    // this item.
    items.add(HelpItem(
        title = "Setup Pertama Kali (5 Menit)",
        description = "Langkah awal setelah install SolleRo. Ikuti urutan ini untuk bisa mulai jualan. Setiap langkah = isi data MASTER, hasilnya dipakai di TRANSAKSI.",
        steps = listOf(
            "Buka aplikasi. Jika belum ada akun master, sistem ke halaman registrasi.",
            "Buat akun Master: masukkan email + password. Verifikasi OTP jika mode Cloud.",
            "Login dengan akun Master yang baru dibuat.",
            "LANGKAH 1: Buka Master > Perusahaan. Isi nama toko, alamat, telepon. Simpan. → Output: nama toko muncul di struk.",
            "LANGKAH 2: Buka Master > Lokasi. Minimal ada 1 lokasi (contoh: 'TK' = Toko). Jika belum ada, tambah baru. → Output: pilihan lokasi di transaksi.",
            "LANGKAH 3: Buka Master > Jenis. Tambah jenis barang (contoh: 'SPR' = Sprei, 'BCV' = Bedcover, 'SRG' = Sarung). → Output: kode jenis jadi prefix kode barang.",
            "LANGKAH 4: Buka Master > Supplier. Tambah supplier (minimal 1). Isi kode + nama. → Output: pilihan supplier di pembelian.",
            "LANGKAH 5: Buka Master > Barang. Tambah barang baru: (a) Kode, (b) Nama, (c) Satuan, (d) Jenis, (e) Supplier, (f) HPP, (g) Harga Jual. Simpan. → Output: barang muncul di pencarian penjualan.",
            "LANGKAH 6: Buka Transaksi > Penjualan. Scan/test barcode atau ketik kode barang. Pastikan bisa masuk ke cart.",
            "SELESAI! Anda sudah bisa mulai jualan."
        ),
        notes = listOf(
            "Mode Stand Alone (offline) cocok untuk 1 toko. Semua data lokal.",
            "Mode Cloud VPS untuk banyak device. Data disinkronkan ke server.",
            "PIN default admin: 'admin'. Ganti segera di Master > User.",
            "Backup database setelah setup: Tools > Kelola Database > Backup.",
            "Jenis barang: gunakan kode 3 huruf (SPR, BCV, SRG, dll). Kode ini jadi prefix kode barang.",
            "Supplier: minimal 1 untuk bisa beli barang.",
            "HPP = Harga Beli (weighted average). Harga Jual = harga jual ke customer."
        ),
        warnings = listOf("JANGAN skip langkah input Jenis dan Supplier. Tanpa ini, barang tidak bisa diinput.", "Pastikan HPP dan Harga Jual diisi. Jika kosong, transaksi akan error."),
        troubleshooting = listOf("Tidak bisa input barang? Cek apakah Jenis dan Supplier sudah diinput.", "Barcode tidak terbaca? Pastikan scanner terhubung dan mode keyboard aktif.", "Login gagal? Cek email/password, atau buat akun baru via registrasi."),
        related = listOf("Master > Jenis", "Master > Supplier", "Master > Barang", "Transaksi > Penjualan")
    ))

    // The three field names in the title and fields ("autoQty", "autoDisc", "manualPrice") are
    // shown to users exactly as written. The steps carry their own "1." to "4." prefixes, so any
    // renderer that also numbers steps will show the numbers twice.
    items.add(HelpItem(
        title = "Pengaturan Auto (autoQty, autoDisc, manualPrice)",
        description = "Pengaturan yang mempengaruhi kecepatan input di Penjualan/Pembelian.",
        steps = listOf(
            "1. Buka Tools > Setting.",
            "2. Cari bagian 'Penjualan' atau 'Auto Settings'.",
            "3. Atur: (a) autoQty, (b) autoDisc, (c) manualPrice.",
            "4. Simpan."
        ),
        fields = listOf(
            "autoQty" to "Qty otomatis 1 saat scan. Aktif = scan langsung masuk cart. Nonaktif = harus input qty manual.",
            "autoDisc" to "Diskon otomatis dari master. Aktif = tidak perlu input diskon. Nonaktif = harus input diskon manual.",
            "manualPrice" to "Harga bisa di-override. Aktif = kasir bisa ubah harga saat transaksi. Nonaktif = harga dari master saja."
        ),
        notes = listOf(
            "autoQty + autoDisc aktif = scan langsung masuk cart (paling cepat!).",
            "manualPrice aktif = kasir bisa ubah harga (perlu hak akses).",
            "Semua aktif = input paling cepat.",
            "Semua nonaktif = input manual penuh."
        ),
        related = listOf("Penjualan", "Setting")
    ))

    // Shortcut lines are free text. Lines wrapped in "===" act as group headers, and empty strings
    // act as visual spacers, so both must stay in the list where a gap or heading is wanted. Any
    // change to key bindings in the transaction screens has to be copied here by hand, because
    // nothing ties these strings to the actual handlers.
    items.add(HelpItem(
        title = "Keyboard Shortcuts Lengkap",
        description = "Semua shortcut keyboard yang tersedia di SolleRo.",
        shortcuts = listOf(
            "=== TRANSaksi PENJUALAN ===",
            "F1 = toggle History transaksi",
            "F2 = fokus kolom barcode (untuk scan/ketik barang)",
            "F3 = edit item teratas di cart",
            "F4 = fokus kolom customer",
            "F5 = buka pencarian barang (search dialog)",
            "F6 = navigasi ke Kas Keluar",
            "F7 = navigasi ke Kas Masuk",
            "F9 = lihat daftar transaksi pending",
            "F10 = simpan transaksi sebagai pending",
            "F11 = fokus kolom diskon akhir",
            "F12 = fokus kolom bayar tunai",
            "Delete = hapus item teratas dari cart",
            "Enter/NumPad Enter = tambah barang ke cart / konfirmasi",
            "Escape = batal / tutup dialog / kembali",
            "Ctrl+R = buka form resep (mode Apotek/Manufaktur)",
            "Ctrl+B = buka dialog batch",
            "NumPad + = tambah qty (saat edit item)",
            "",
            "=== TRANSaksi PEMBELIAN ===",
            "F3 = edit item di cart",
            "F4 = fokus kolom supplier",
            "F5 = buka pencarian barang",
            "F11 = fokus kolom diskon",
            "F12 = fokus kolom harga beli",
            "Delete = hapus item dari cart",
            "Enter = tambah barang / konfirmasi",
            "Escape = batal / tutup dialog",
            "",
            "=== UMUM (Semua Screen) ===",
            "Enter = konfirmasi / submit / tambah item",
            "Tab = navigasi ke kolom berikutnya",
            "Escape = batal / tutup dialog / kembali",
            "F5 = refresh data (di banyak screen)",
            "Ctrl+S = simpan (di form)",
            "Ctrl+P = cetak (jika tersedia)"
        ),
        related = listOf("Penjualan", "Pembelian")
    ))

    // The steps refer back to earlier steps by position ("Ulangi langkah 3-6"). Inserting or
    // removing a step before the override-price step shifts those numbers and makes the
    // instruction wrong.
    items.add(HelpItem(
        title = "Transaksi Penjualan Pertama",
        description = "Cara melakukan penjualan pertama dari awal.",
        steps = listOf(
            "Buka Transaksi > Penjualan.",
            "Opsional: Pilih Customer di bagian atas. Jika tidak dipilih = customer 'UMUM' (tunai).",
            "Tambah barang: (a) Scan barcode pakai scanner, ATAU (b) Ketik kode barang di kolom pencarian, ATAU (c) Klik ikon cari dan pilih dari daftar.",
            "Jika barang punya varian (ukuran/warna), popup varian muncul. Pilih varian yang diinginkan.",
            "Qty otomatis 1. Ubah qty dengan ketik angka baru lalu Enter.",
            "Harga otomatis dari master. Jika ingin override harga: (a) Pastikan hak akses 'ManualPrice' aktif, (b) Klik harga di cart, (c) Ketik harga baru.",
            "Diskon: (a) Diskon per item = ketik di kolom diskon, (b) Diskon akhir = isi di bagian bawah (dari total).",
            "Ulangi langkah 3-6 untuk semua barang yang dibeli customer.",
            "Klik tombol 'BAYAR' atau tekan shortcut pembayaran.",
            "Pilih metode bayar: (a) Tunai, (b) Kartu Debit/Kredit, (c) QRIS, (d) Transfer Bank, (e) Gabungan.",
            "Untuk GABUNGAN: isi nominal per metode. Total harus sama dengan total belanja.",
            "Jika TUNAI: masukkan jumlah bayar. Sistem hitung kembalian otomatis.",
            "Klik 'SIMPAN'. Struk tercetak otomatis (jika printer terhubung).",
            "Transaksi selesai. Stok berkurang otomatis."
        ),
        fields = listOf(
            "Customer" to "Opsional. Wajib jika transaksi piutang (bayar belakangan). Pilih dari daftar atau buat baru di Master > Customer.",
            "Kode/Nama Barang" to "Input barang: scan barcode / ketik kode / pilih dari daftar. Jika barang punya varian, popup varian muncul.",
            "Qty" to "Jumlah item. Default 1. Bisa di-override.",
            "Harga" to "Harga jual dari master. Bisa di-override jika ada hak akses ManualPrice.",
            "Diskon" to "Diskon per item (Rp atau %). Diskon akhir = dari total transaksi.",
            "Metode Bayar" to "Tunai/Kartu/QRIS/Transfer/Gabungan. Piutang = bayar belakangan.",
            "Lokasi" to "Lokasi pengambilan barang. Default dari setting."
        ),
        notes = listOf(
            "F2 = fokus ke kolom pencarian barang.",
            "Enter di kolom barcode = tambah barang ke cart.",
            "F5 = refresh data.",
            "Escape = batal/tutup dialog.",
            "Customer 'UMUM' = transaksi tunai tanpa data customer.",
            "Harga Grosir/Special otomatis jika customer punya tipe harga.",
            "Transaksi pending: simpan tanpa bayar untuk ditindaklanjuti nanti.",
            "Void: buka History > pilih transaksi > Void > masukkan alasan."
        ),
        warnings = listOf(
            "Qty langsung mengurangi stok. Pastikan qty benar sebelum simpan.",
            "Void tidak bisa dibatalkan. Transaksi > Rp 200.000 butuh verifikasi supervisor.",
            "Edit transaksi yang sudah disimpan tidak tersedia. Gunakan void + buat baru."
        ),
        troubleshooting = listOf(
            "Barcode tidak terbaca? Cek koneksi scanner. Atau ketik kode manual.",
            "Harga salah? Cek master barang, pastikan harga jual sudah benar.",
            "Stok minus? Cek laporan stok, mungkin ada transaksi yang belum tercatat.",
            "Struk tidak tercetak? Cek printer di Tools > Setting > Printer.",
            "Kembalian salah? Pastikan jumlah bayar benar."
        ),
        shortcuts = listOf(
            "F2 = fokus kolom barcode",
            "Enter = tambah barang / konfirmasi",
            "F5 = refresh data",
            "Escape = batal / tutup dialog",
            "Ctrl+P = cetak ulang struk",
            "Page Up/Down = scroll cart"
        ),
        related = listOf("Transaksi > Penjualan", "Master > Customer", "Transaksi > Retur Jual")
    ))

    // The notes state the weighted-average HPP formula. For example, 10 units in stock at 5,000
    // plus 20 bought at 8,000 gives (10×5,000 + 20×8,000) / 30 = 7,000. If stock and purchase
    // quantity are both zero the divisor is zero, which is why the troubleshooting entry about
    // existing stock matters.
    items.add(HelpItem(
        title = "Transaksi Pembelian Pertama",
        description = "Cara beli barang dari supplier untuk menambah stok.",
        steps = listOf(
            "Buka Transaksi > Pembelian.",
            "Pilih Supplier dari daftar.",
            "Isi No. Nota (nomor faktur dari supplier).",
            "Isi No. DO (Delivery Order) jika ada.",
            "Tambah barang: scan barcode atau cari kode/nama.",
            "Isi Harga Beli per item. Ini adalah harga yang Anda bayar ke supplier.",
            "Isi Qty per item.",
            "Jika ada Biaya Perolehan (ongkir, bongkar muat): (a) Expand card 'Kode Produksi & Biaya Perolehan', (b) Isi total biaya. Sistem alokasikan otomatis ke setiap item berdasarkan proporsi harga.",
            "Pilih metode bayar: (a) Tunai = bayar langsung, (b) Hutang = bayar belakangan (isi jatuh tempo).",
            "Simpan. Stok bertambah. HPP terupdate (weighted average)."
        ),
        fields = listOf(
            "Supplier" to "Pemasok barang. Pilih dari daftar. Wajib diisi.",
            "No. Nota" to "Nomor faktur dari supplier. Untuk referensi dan pencarian.",
            "No. DO" to "Nomor Delivery Order (opsional). Untuk tracking pengiriman.",
            "Kode Barang" to "Input barang: scan / cari. Sistem cari di master barang.",
            "Harga Beli" to "Harga yang Anda bayar ke supplier. Ini menentukan HPP weighted average.",
            "Qty" to "Jumlah item yang dibeli.",
            "Biaya Perolehan" to "Ongkir, bongkar muat, dll. Dialokasikan otomatis ke item (PSAK 14).",
            "Jatuh Tempo" to "Tanggal jatuh tempo hutang. Hanya untuk pembayaran hutang."
        ),
        notes = listOf(
            "HPP = weighted average: ((stokLama x hppLama) + (qtyBeli x hargaBeli)) / (stokLama + qtyBeli).",
            "lastHpp = harga beli terakhir (referensi). hpp = HPP weighted average (kalkulasi).",
            "Biaya Perolehan masuk ke akun Persediaan via jurnal otomatis.",
            "Edit pembelian: buka History > pilih transaksi > edit.",
            "Barcode label: centang 'Cetak Barcode' untuk cetak label per unit."
        ),
        warnings = listOf(
            "Harga beli yang diubah mempengaruhi HPP weighted average.",
            "Retur pembelian mengurangi stok dan bisa mempengaruhi HPP.",
            "Pastikan Harga Beli benar. Salah input = HPP salah = laporan salah."
        ),
        troubleshooting = listOf(
            "Barang tidak ditemukan? Cek apakah kode barang sudah ada di master.",
            "HPP tidak terupdate? Cek apakah stok sudah ada (weighted average butuh stok awal).",
            "Biaya Perolehan tidak masuk jurnal? Cek Connected Account untuk akun Persediaan."
        ),
        related = listOf("Master > Supplier", "Master > Barang", "Transaksi > Retur Beli")
    ))

    // The daily routine mentions F2 and F10. Those keys have to stay consistent with the shortcut
    // list in the Keyboard Shortcuts item above.
    items.add(HelpItem(
        title = "Alur Kerja Harian (Rutinitas Toko)",
        description = "Contoh alur kerja sehari-hari di toko dengan SolleRo. Ini menunjukkan INPUT apa yang Anda lakukan dan OUTPUT apa yang Anda dapatkan.",
        steps = listOf(
            "PAGI: Login dengan akun kasir (email + password atau PIN).",
            "PAGI: Cek stok cepat via Laporan > Stok (pastikan barang yang mau dijual tersedia).",
            "SIANG: Buka Transaksi > Penjualan. Scan barcode atau ketik kode barang. Pilih customer jika kredit. Pilih metode bayar (tunai/kartu/QRIS/transfer). Simpan.",
            "SIANG: Struk tercetak otomatis (jika printer terhubung). Stok berkurang otomatis. Data masuk ke laporan.",
            "SORE: Kas Masuk/Kas Keluar untuk catat uang yang masuk/keluar di luar penjualan (contoh: bayar listrik, ambil kas).",
            "MALAM: Tutup kasir. Lihat Laporan > Rekap Kasir untuk total penjualan hari ini. Cocokkan dengan uang fisik.",
            "MINGGUAN/BULANAN: Lihat Laporan > Laba Rugi dan Neraca untuk kondisi keuangan toko."
        ),
        notes = listOf(
            "Semua output (struk, laporan) dihasilkan otomatis dari transaksi yang Anda input — tidak perlu catat manual.",
            "Gunakan F2 di layar Penjualan untuk langsung fokus ke kolom scan barcode.",
            "Simpan transaksi sebagai pending (F10) jika customer belum bayar, lalu lanjutkan nanti."
        ),
        related = listOf("Transaksi > Penjualan", "Laporan", "Kas Masuk", "Kas Keluar")
    ))

    // The item list is passed as built, so the order of the add calls above is the order the
    // reader sees. The concept overview comes first, then account access, setup, the auto
    // settings, shortcuts, the first sale and purchase, and the daily routine last. Reordering the
    // calls reorders the help screen.
    return HelpSection(
        icon = Icons.Default.PlayArrow,
        color = SuccessSoft,
        title = "Mulai dari Sini",
        description = "Panduan pertama kali menggunakan SolleRo — dari konsep dasar, setup awal, sampai transaksi harian.",
        items = items
    )
}
