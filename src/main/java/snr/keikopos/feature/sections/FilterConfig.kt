/*
 * Holds on/off flags for which report filters a screen shows; every flag defaults to false, so
 * each filter stays hidden unless enabled.
 */
package snr.keikopos.feature.sections

// Konfigurasi filter yang ditampilkan
data class FilterConfig(
    val showPeriode: Boolean = false,
    val showJenis: Boolean = false,
    val showLokasi: Boolean = false,
    val showSupplier: Boolean = false,
    val showCustomer: Boolean = false,
    val showBarang: Boolean = false,
    val showSort: Boolean = false,
    val showUserId: Boolean = false,
) {
    /**
     * Leaves out showPeriode, so a config that shows only the period filter gives false here.
     */
    val hasAnyAdditionalFilter: Boolean
        get() = showJenis || showLokasi || showSupplier || showCustomer || showBarang || showSort || showUserId
}
