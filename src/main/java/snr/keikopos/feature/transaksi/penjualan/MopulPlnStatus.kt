/*
 * Runs a PLN inquiry on the prepaid repository, wrapped by tanyaPelangganPpob.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKResponse

/**
 * kandidat goes to inquiryPln unchanged, and a null phone or API key becomes an empty string.
 */
internal suspend fun PenjualanViewModel.buyMopulPlnStatus(kandidat: String): IAKResponse =
    tanyaPelangganPpob { mopulPrepaidRepository.inquiryPln(sessionManager.iakPhone ?: "", sessionManager.iakApiKey ?: "", kandidat) }
