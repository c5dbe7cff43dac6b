/*
 * Sorts pending stand-alone transactions into categories by keywords in their type text, then
 * builds counts, filters and summary text from that. kategoriPending is the base step:
 * ringkasKategori counts each category, saringPending filters by category and search word, and the
 * two text functions turn the counts into a status line and a hint. waktuPending and
 * referensiPending pick a short label for each row. No state is shared, so every function
 * recomputes from the list it is given.
 */
package snr.keikopos.feature.sync

import snr.keikopos.models.STAND_ALONETransaction

/**
 * Only a leading year-month-day prefix must match, so a createdAt that carries a time after the
 * date still passes.
 */
private val POLA_TANGGAL = Regex("^\\d{4}-\\d{2}-\\d{2}")

// Urutan pengecekan penting: pola yang lebih spesifik harus dicek lebih dulu.
fun kategoriPending(type: String): KategoriPending {
    // All keywords are lowercase, so lowercasing the type makes every check case-insensitive.
    val normalized = type.lowercase()
    return when {
        normalized.contains("retur rekanan") -> KategoriPending.PRODUKSI
        normalized.contains("saldo akun") -> KategoriPending.KAS_JURNAL
        normalized.contains("modal/setoran kasir") -> KategoriPending.KAS_JURNAL
        normalized.contains("harga multi") -> KategoriPending.MASTER
        normalized.contains("batch stock") -> KategoriPending.STOK
        normalized.contains("ppob") -> KategoriPending.PENJUALAN
        normalized.contains("spk") ||
            normalized.contains("rekanan") ||
            normalized.contains("bom") ||
            normalized.startsWith("akun ") -> KategoriPending.PRODUKSI
        // A type such as "Retur Penjualan" stops here as PENJUALAN and never reaches the RETUR
        // check below, and "Retur Pembelian" likewise lands in PEMBELIAN.
        normalized.contains("penjualan") ||
            normalized.contains("sales order") ||
            normalized.contains("item jual") ||
            normalized.contains("void") ||
            normalized.contains("override diskon") -> KategoriPending.PENJUALAN
        normalized.contains("pembelian") -> KategoriPending.PEMBELIAN
        normalized.contains("retur") -> KategoriPending.RETUR
        // "biaya operasional" is caught here as KAS_JURNAL before the broader "biaya " check under
        // MASTER. "kas " needs a trailing space, so "kas" at the very end of the text does not
        // match this keyword.
        normalized.contains("hutang") ||
            normalized.contains("piutang") ||
            normalized.contains("kas ") ||
            normalized.contains("kas masuk") ||
            normalized.contains("kas keluar") ||
            normalized.contains("biaya operasional") ||
            normalized.contains("jurnal") -> KategoriPending.KAS_JURNAL
        normalized.contains("stok") ||
            normalized.contains("stock") ||
            normalized.contains("opname") ||
            normalized.contains("transfer") ||
            normalized.contains("pemakaian") -> KategoriPending.STOK
        normalized.contains("resto") ||
            normalized.contains("meja") ||
            normalized.contains("reservasi") -> KategoriPending.RESTO
        normalized.contains("servis") ||
            normalized.contains("tiket") ||
            normalized.contains("checklist") ||
            normalized.contains("mekanik") ||
            normalized.contains("garansi") -> KategoriPending.SERVIS
        normalized.contains("coa") -> KategoriPending.MASTER
        normalized.contains("barang") ||
            normalized.contains("customer") ||
            normalized.contains("supplier") ||
            normalized.contains("user") ||
            normalized.contains("hak akses") ||
            normalized.contains("perusahaan") ||
            normalized.contains("device") ||
            normalized.contains("edc") ||
            normalized.contains("lokasi") ||
            normalized.contains("jenis") ||
            normalized.contains("biaya ") -> KategoriPending.MASTER

        else -> KategoriPending.LAINNYA
    }
}

/**
 * Returns null when createdAt does not begin with a date.
 */
fun waktuPending(tx: STAND_ALONETransaction): String? =
    tx.createdAt.takeIf { POLA_TANGGAL.containsMatchIn(it) }

/**
 * Falls back to the last eight characters of the id, or to the whole id if it is shorter.
 */
fun referensiPending(tx: STAND_ALONETransaction): String =
    waktuPending(tx) ?: tx.id.takeLast(8)

/**
 * Sorted by count, highest first, with ties ordered by label. For example, counts of 3, 3 and 1
 * keep the two 3s in label order ahead of the 1. An empty list gives an empty result.
 */
fun ringkasKategori(items: List<STAND_ALONETransaction>): List<Pair<KategoriPending, Int>> =
    items.groupingBy { kategoriPending(it.type) }
        .eachCount()
        .entries
        .sortedWith(compareByDescending<Map.Entry<KategoriPending, Int>> { it.value }.thenBy { it.key.label })
        .map { it.key to it.value }

fun saringPending(
    items: List<STAND_ALONETransaction>,
    cari: String = "",
    kategori: KategoriPending? = null,
): List<STAND_ALONETransaction> {
    // A blank or whitespace-only search matches every row, and a null kategori skips the category
    // test.
    val kata = cari.trim().lowercase()
    return items.filter { tx ->
        val cocokKategori = kategori == null || kategoriPending(tx.type) == kategori
        val cocokKata = kata.isEmpty() ||
            tx.type.lowercase().contains(kata) ||
            tx.id.lowercase().contains(kata) ||
            tx.createdAt.lowercase().contains(kata)
        cocokKategori && cocokKata
    }
}

fun teksRingkasPending(items: List<STAND_ALONETransaction>): String {
    if (items.isEmpty()) return "Semua transaksi sudah terkirim ke server."
    val per = ringkasKategori(items)
        .take(4)
        .joinToString(" · ") { "${it.first.label} ${it.second}" }
    // Counts the categories beyond the four shown. For example, six categories give sisa 2 and the
    // tail "+2 kategori lain".
    val sisa = ringkasKategori(items).size - 4
    val ekor = if (sisa > 0) " · +$sisa kategori lain" else ""
    return "${items.size} transaksi belum terkirim: " + per + ekor
}

fun saranPending(items: List<STAND_ALONETransaction>): String {
    if (items.isEmpty()) return ""
    // Exactly one category means every row shares it, so the hint names that category.
    return if (ringkasKategori(items).size == 1) {
        "Semua baris berada di kategori ${ringkasKategori(items).first().first.label}. " +
            "Coba \"Kirim Sekarang\"; kalau tetap menunggu, periksa koneksi server lalu buka Tools > Force Sync."
    } else {
        "Baris menunggu berarti belum sampai ke server. Coba \"Kirim Sekarang\" dulu; " +
            "kalau angka di atas tidak berubah, periksa koneksi lalu pakai \"Kirim Ulang Transaksi Hilang\"."
    }
}
