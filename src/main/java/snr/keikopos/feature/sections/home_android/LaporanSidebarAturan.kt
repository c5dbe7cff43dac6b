package snr.keikopos.feature.sections.home_android

/**
 * Daftar izin kosong berarti selalu terlihat; selain itu cukup salah satu
 * izin yang dimiliki.
 */
internal fun laporanTerlihat(
    izin: List<String>,
    izinWajib: Boolean,
    punya: (String) -> Boolean,
): Boolean {
    if (izin.isEmpty()) return true
    return if (izinWajib) {
        izin.any { punya(it) == true }
    } else {
        izin.any { punya(it) != false }
    }
}

internal fun laporanGrupTerlihat(
    grup: LaporanSidebarGrup,
    tipeUsaha: String?,
    adaUnit: Boolean,
    adaProduksi: Boolean,
    pkp: Boolean,
    punya: (String) -> Boolean,
): Boolean {
    // An empty type list admits every business type, including null; a non-empty list also hides
    // the group when the type is null.
    if (grup.tipeUsaha.isNotEmpty() && tipeUsaha !in grup.tipeUsaha) return false
    // A null type is never blocked by the exclusion list.
    if (tipeUsaha != null && tipeUsaha in grup.bukanTipeUsaha) return false
    if (grup.butuhUnit && !adaUnit) return false
    if (grup.butuhProduksi && !adaProduksi) return false
    if (grup.butuhPkp && !pkp) return false
    // Kelompok yang semua itemnya tak bisa dibuka disembunyikan utuh,
    // bukan ditampilkan berisi daftar kosong.
    if (grup.items.none { item ->
            laporanTerlihat(item.izin, item.izinWajib, punya)
        }
    ) {
        return false
    }
    // The group's own permissions are checked only after at least one item passed, so both must
    // allow it.
    return laporanTerlihat(grup.izin, grup.izinWajib, punya)
}

/**
 * This uses the same rule as the item check above, so a visible group never yields an empty list
 * here.
 */
internal fun laporanItemTerlihat(
    grup: LaporanSidebarGrup,
    punya: (String) -> Boolean,
): List<LaporanSidebarItem> = grup.items.filter { laporanTerlihat(it.izin, it.izinWajib, punya) }
