/*
 * Asks the prepaid repository for the format of one game code, using the session's stored
 * credentials.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.shared.network.IAKResponse

/**
 * A missing phone or API key is sent as an empty string.
 */
internal suspend fun PenjualanViewModel.buyMopulGameStatus(gameCode: String): IAKResponse =
    mopulPrepaidRepository.gameFormat(sessionManager.iakPhone ?: "", sessionManager.iakApiKey ?: "", gameCode)
