package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import java.util.UUID
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionJaminanEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.util.DateTimeUtils

/**
 * Records a guarantee (jaminan) received for an SPK and posts its journal; on any failure the
 * dialog stays open and the error is shown instead.
 */
suspend fun saveJaminanSpk(
    jaminanSpk: ProductionOrderEntity,
    tgl: String,
    jumlah: Double,
    kodeAkun: String,
    metodeBayar: String,
    noRef: String,
    keterangan: String,
    sessionManager: SessionManager,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    showJaminanDialog: MutableState<Boolean>,
    jaminanItem: MutableState<ProductionOrderEntity?>,
    toastLevel: MutableState<ToastLevel>,
) {
    try {
        val db = DatabaseHelper.getDatabase()
        val nowMs = Clock.System.now().toEpochMilliseconds()
        // A fresh random id means every call inserts a new row, so a double submit records the
        // guarantee twice. The row and its journal are written in one transaction, so a failed
        // journal leaves no row behind for a retry to duplicate.
        db.useWriterConnection { conn -> conn.immediateTransaction {
            db.productionJaminanDao().upsert(
                ProductionJaminanEntity(
                    id = UUID.randomUUID().toString(),
                    noSpk = jaminanSpk.noSpk,
                    tgl = tgl.ifBlank { DateTimeUtils.currentDateTimeString.take(10) },
                    jumlah = jumlah,
                    kodeAkunKas = kodeAkun,
                    metodeBayar = metodeBayar,
                    noRef = noRef.ifBlank { null },
                    keterangan = keterangan.ifBlank { null },
                    userId = sessionManager.getUserId(),
                    createdAt = nowMs,
                    isSynced = 0
                )
            )
            val helperSpk = ProductionJournalHelper
            // Accounts are seeded before the journal is built so the connected accounts it looks up
            // exist.
            helperSpk.seedAccounts(db.connectedAccountDao())
            // Runs after the jaminan row is saved; if this throws, the row is rolled back with it.
            helperSpk.createJaminanTerimaJournal(
                db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
                jaminanSpk.noSpk, nowMs, jumlah, kodeAkun, noRef.ifBlank { null }, sessionManager.getUserId() ?: ""
            )
        } }
        showJaminanDialog.value = false
        jaminanItem.value = null
        // Reloads before the snackbar, because showSnackbar suspends until it is dismissed.
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("Jaminan ${formatCurrency(jumlah)} dicatat \u2014 liabilitas, dilunasi net saat SPK final")
    } catch (e: Exception) {
        println("[SPK] catat jaminan: ${e.message}")
        e.printStackTrace()
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
