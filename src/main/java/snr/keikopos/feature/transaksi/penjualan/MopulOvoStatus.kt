/*
 * Runs an OVO number inquiry on the prepaid repository, wrapped by tanyaPelangganPpob.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKResponse

/**
 * A null phone or API key is sent as an empty string.
 */
internal suspend fun PenjualanViewModel.buyMopulOvoStatus(nomorOvo: String): IAKResponse =
    tanyaPelangganPpob { mopulPrepaidRepository.inquiryOvo(sessionManager.iakPhone ?: "", sessionManager.iakApiKey ?: "", nomorOvo) }
