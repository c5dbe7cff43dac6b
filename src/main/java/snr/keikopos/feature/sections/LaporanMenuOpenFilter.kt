/*
 * Reads MenuRequest for the Laporan item and calls openFilter only when the result is non-null.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.NavigationItem

internal suspend fun laporanMenuOpenFilter(openFilter: (String) -> Unit) {
    val filterAwal = MenuRequest.ambil(NavigationItem.Laporan)
    if (filterAwal != null) openFilter(filterAwal)
}
