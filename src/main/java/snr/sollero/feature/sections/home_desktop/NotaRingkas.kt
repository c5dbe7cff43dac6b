/*
 * File-private immutable row: transaction number, customer, time text, total and paid flag.
 */
package snr.sollero.feature.sections.home_desktop

private data class NotaRingkas(
    val noTrx: String,
    val customer: String,
    val jam: String,
    val total: Double,
    val lunas: Boolean
)
