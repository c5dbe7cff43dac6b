/*
 * Carries one transaction row: noTrx, customer, date and status as strings, total as Double.
 */
package snr.sollero.feature.sections.dashboard

data class RecentTransactionItem(
    val noTrx: String,
    val customer: String,
    val date: String,
    val total: Double,
    val status: String
)
