/*
 * Validity result of a PLN check, carrying the inquiry result or a message.
 */
package snr.keikopos.feature.transaksi.penjualan

sealed interface StatusCekPln {
    data class Valid(val hasil: HasilInquiryPln) : StatusCekPln
    data class TidakValid(val pesan: String) : StatusCekPln
}
