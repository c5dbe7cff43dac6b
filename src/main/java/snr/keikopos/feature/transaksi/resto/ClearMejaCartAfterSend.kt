package snr.keikopos.feature.transaksi.resto

import snr.keikopos.db.dao.RestoCartDao

/**
 * Makes the same clearByMeja call as clearMejaCart, under a separate name.
 */
internal suspend fun clearMejaCartAfterSend(restoCartDao: RestoCartDao, id: String) {
    restoCartDao.clearByMeja(id)
}
