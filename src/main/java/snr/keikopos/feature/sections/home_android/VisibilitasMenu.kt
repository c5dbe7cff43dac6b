package snr.keikopos.feature.sections.home_android

import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels

/**
 * Aturan tampil menu per id kanonik, berdasarkan jenis usaha atau jumlah lokasi.
 *
 * Menu yang tidak ada di tabel ini memakai default [KapanTampil.SELALU].
 */
val ATURAN_TAMPIL_MENU: Map<String, KapanTampil> = mapOf(
    "Reservasi" to KapanTampil.HANYA_FNB,
    "Tiket Servis" to KapanTampil.HANYA_SERVIS,
    "Diagnostik" to KapanTampil.HANYA_SERVIS,
    "Riwayat Servis" to KapanTampil.HANYA_SERVIS,
    "Dashboard Servis" to KapanTampil.HANYA_SERVIS,
    "Reminder Servis" to KapanTampil.HANYA_BENGKEL,
    "Resep" to KapanTampil.HANYA_APOTEK,
    "Uang Muka Supplier" to KapanTampil.BUKAN_FNB,
    "Expedisi" to KapanTampil.BUKAN_FNB,
    "Bilyet Giro" to KapanTampil.BUKAN_FNB,
    "Transfer" to KapanTampil.BUTUH_MULTI_LOKASI,
    "Device" to KapanTampil.HANYA_SERVIS,
    "Mekanik" to KapanTampil.HANYA_BENGKEL,
    "Garansi" to KapanTampil.HANYA_SERVIS,
    "Meja" to KapanTampil.HANYA_FNB,
)

/**
 * Apakah menu dgn [aturan] relevan di [konteks]?
 */
fun tampilMenu(aturan: KapanTampil, konteks: KonteksMenu): Boolean = when (aturan) {
    // Any title missing from ATURAN_TAMPIL_MENU resolves to this rule, so a new menu is visible
    // everywhere until an entry is added.
    KapanTampil.SELALU -> true
    // The comparison is exact and case-sensitive, so a type that differs only in case (e.g. "f&b")
    // fails every HANYA_* rule.
    KapanTampil.HANYA_FNB -> konteks.tipeUsaha == "F&B"
    // Only "APOTEK" shows "Resep"; no other type gets it.
    KapanTampil.HANYA_APOTEK -> konteks.tipeUsaha == "APOTEK"
    // Menu servis tampil di ELEKTRONIK maupun BENGKEL.
    KapanTampil.HANYA_SERVIS -> konteks.tipeUsaha == "ELEKTRONIK" || konteks.tipeUsaha == "BENGKEL"
    // "BENGKEL" is the only type that passes both HANYA_SERVIS and HANYA_BENGKEL, so bengkel-only
    // menus never appear for "ELEKTRONIK".
    KapanTampil.HANYA_BENGKEL -> konteks.tipeUsaha == "BENGKEL"
    // Any type other than "F&B" passes, including an unknown or empty type string, unlike the
    // HANYA_* rules which need an exact match.
    KapanTampil.BUKAN_FNB -> konteks.tipeUsaha != "F&B"
    // Needs at least two locations; with zero or one, "Transfer" is hidden.
    KapanTampil.BUTUH_MULTI_LOKASI -> konteks.lokasiCount > 1
}

/** Resolve aturan untuk id kanonik menu. Default SELALU bila gak ada entry. */
fun aturanTampilMenu(idKanonik: String): KapanTampil =
    ATURAN_TAMPIL_MENU[idKanonik] ?: KapanTampil.SELALU

/**
 * Resolve id kanonik untuk menu yang judulnya tergantung istilah produksi
 * ([labels]): menu produksi di Transaksi → "SPK", BOM di MasterData → "BOM".
 * Judul lain dipakai apa adanya.
 */
fun idKanonikMenu(bagian: NavigationItem, judul: String, labels: ProductionLabels): String = when {
    // Only a title equal to the current production term maps to "SPK"; the same text in another
    // section, or an older term, is looked up by its own title and falls back to SELALU.
    bagian == NavigationItem.Transaksi && judul == labels.menuProduksi -> "SPK"
    // Like "SPK" above, "BOM" is matched only in MasterData, so the rule key stays stable whatever
    // the production labels say.
    bagian == NavigationItem.MasterData && judul == labels.bom -> "BOM"
    else -> judul
}

/**
 * Apakah menu dgn [judul] di [bagian] relevan di [konteks]? Resolve istilah
 * produksi via [labels] lalu cek aturan. judul tak dikenal → SELALU.
 */
fun tampilMenu(bagian: NavigationItem, judul: String, labels: ProductionLabels, konteks: KonteksMenu): Boolean =
    tampilMenu(aturanTampilMenu(idKanonikMenu(bagian, judul, labels)), konteks)

/** ID entri sidebar: `"Bagian|kunci"`. */
fun idEntriSidebar(bagian: NavigationItem, kunci: String): String = "${bagian.title}|$kunci"

/** Peta id→entri sidebar. */
fun petaEntriSidebar(semua: List<EntriSidebar>): Map<String, EntriSidebar> =
    semua.associateBy { idEntriSidebar(it.bagian, it.kunci) }

/** Gate izin entri katalog; entri tanpa izin (null) selalu lolos. */
fun MenuEntry.izinCocok(punya: (String) -> Boolean): Boolean =
    izin == null || laporanTerlihat(listOf(izin), izinWajib, punya)

/**
 * Item laporan yang terlihat dari satu grup sidebar, dipetakan ke entri
 * Laporan dengan judul sebagai kunci.
 */
fun entriLaporanDariGrup(grup: LaporanSidebarGrup, punya: (String) -> Boolean): List<EntriSidebar> =
    laporanItemTerlihat(grup, punya)
        .map { EntriSidebar(NavigationItem.Laporan, it.title, it.title) }

