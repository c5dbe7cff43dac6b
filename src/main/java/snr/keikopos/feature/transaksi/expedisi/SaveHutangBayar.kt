/*
 * Saves a payment for the expedisi held in showBayarDialog as a new hutang record with a random
 * id, then reloads data and clears the dialog, both only after the upsert returns.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.util.DateTimeUtils

/**
 * readShowBayarDialog must yield non-null or the !! throws before anything is saved; blank
 * reference and note text are stored as null.
 */
internal suspend fun saveHutangBayar(
    hutangDao: HutangExpedisiDao,
    tempNominal: Double,
    loadData: suspend () -> Unit,
    showBayarDialog: MutableState<ExpedisiEntity?>,
    metode: MutableState<String>,
    noRef: MutableState<String>,
    keteranganBayar: MutableState<String>,
) { hutangDao.upsert(HutangExpedisiEntity(id = UUID.randomUUID().toString(), expedisiId = (readShowBayarDialog(showBayarDialog)!!).id, tanggal = DateTimeUtils.getCurrentDateTimeString(), jumlah = tempNominal, metodeBayar = readMetode(metode), noReferensi = readNoRef(noRef).ifBlank { null }, keterangan = readKeteranganBayar(keteranganBayar).ifBlank { null }, isSynced = 0, rowVersion = System.currentTimeMillis())); loadData(); writeShowBayarDialog(showBayarDialog, null) }
