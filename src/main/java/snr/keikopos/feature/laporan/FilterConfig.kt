/*
 * Holds one on/off flag per report filter control, all false by default, so each report turns on
 * only the filters it needs by naming them; the one derived property summarises the flags without
 * storing state.
 */
package snr.keikopos.feature.laporan

/**
 * Konfigurasi filter yang aktif per laporan.
 */
data class FilterConfig(
    val showPeriode: Boolean = false,
    val showJenis: Boolean = false,
    val showLokasi: Boolean = false,
    val showSupplier: Boolean = false,
    val showCustomer: Boolean = false,
    val showBarang: Boolean = false,
    val showSort: Boolean = false,
    val showUserId: Boolean = false,
    val showStatus: Boolean = false,
    val showAkun: Boolean = false,
    val showCompareMode: Boolean = false,
    val showTipeProduksi: Boolean = false,
    val showMutasiFilter: Boolean = false,
    val showTipeCustomer: Boolean = false,
    val showSpk: Boolean = false,
    val showLimit: Boolean = false
) {
    /**
     * Recomputed on every read from twelve flags, leaving out showPeriode, showAkun,
     * showCompareMode and showTipeCustomer. For example, FilterConfig(showPeriode = true, showAkun
     * = true) gives false, while adding showLimit = true gives true.
     */
    val hasAnyAdditionalFilter: Boolean
        get() = showJenis || showLokasi || showSupplier || showCustomer ||
                showBarang || showSort || showUserId || showStatus ||
                showTipeProduksi || showMutasiFilter || showSpk || showLimit
}
