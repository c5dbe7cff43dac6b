/*
 * Reads all rows through mejaDao into listMeja; on any Exception it prints the message and leaves
 * the previous list in place.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.entities.MejaEntity

internal suspend fun loadMejaData(
    mejaDao: MejaDao,
    listMeja: MutableState<List<MejaEntity>>
) {
    try {
        val list = mejaDao.selectAll()
        listMeja.value = list
    } catch (e: Exception) {
        println("Error loading Meja: ${e.message}")
    }
}
