/*
 * Holds an item name, its location and its stock quantity as a Double.
 */
package snr.sollero.feature.sections.dashboard

data class StockAlertItem(
    val name: String,
    val location: String,
    val stock: Double
)
