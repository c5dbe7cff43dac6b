package snr.keikopos.feature.transaksi.resto

import snr.keikopos.db.dao.RestoCartDao

/**
 * Clears the given meja's saved cart through the DAO, inside a coroutine.
 */
internal suspend fun clearMejaCart(restoCartDao: RestoCartDao, id: String) {
    restoCartDao.clearByMeja(id)
}
