package snr.keikopos.feature.sections.home_android

// Entri sidebar katalog dan Laporan dari VisibilitasMenu, dari katalog sidebar laporan
// (LAPORAN_SIDEBAR, JUDUL_LAPORAN_SIDEBAR) bagian Laporan.

import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels

/** Entri sidebar dari katalog (kunci/judul ber-label produksi), difilter
 *  bagian → izin → relevansi; di Laporan, judul yang ada di sidebar laporan dibuang. */
fun entriSidebarKatalog(
    bagian: NavigationItem,
    konteks: KonteksMenu,
    punya: (String) -> Boolean,
    labels: ProductionLabels,
): List<EntriSidebar> = KATALOG_MENU
    .filter { it.bagian == bagian }
    .filter { it.izinCocok(punya) }
    .filter { tampilMenu(bagian, it.judulTampil(labels), labels, konteks) }
    .filter { bagian != NavigationItem.Laporan || it.judulTampil(labels) !in JUDUL_LAPORAN_SIDEBAR }
    .map { EntriSidebar(bagian, it.kunciTampil(labels), it.judulTampil(labels), it.ikon, it.warna) }

/**
 * Entri sidebar section Laporan: grup di [LAPORAN_SIDEBAR] yang terlihat,
 * diratakan jadi daftar entri sesuai urutan grup.
 */
fun entriLaporanSidebar(
    konteks: KonteksMenu,
    punya: (String) -> Boolean,
    adaUnit: Boolean,
    adaProduksi: Boolean,
    pkp: Boolean,
): List<EntriSidebar> = LAPORAN_SIDEBAR
    .filter { laporanGrupTerlihat(it, konteks.tipeUsaha, adaUnit, adaProduksi, pkp, punya) }
    .flatMap { entriLaporanDariGrup(it, punya) }
