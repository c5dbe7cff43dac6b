/*
 * Computes the production HPP for one order and records it in a completion journal.
 * calculateAndUpdateHpp runs first because its returned total feeds createCompleteJournal.
 * seedAccounts runs in between, on the same connectedAccountDao that the journal step then
 * receives.
 */
package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

suspend fun completeSpk(
    savedItem: ProductionOrderEntity?,
    sessionManager: SessionManager,
    totalJadi: Double,
    totalGagal: Double,
    ) {
    try {
        val db = DatabaseHelper.getDatabase()
        // With no savedItem, the location comes from the session and noSpk falls back to an empty
        // string.
        val lokasi = savedItem?.lokasi ?: sessionManager.lokasi
        val noSpk = savedItem?.noSpk ?: ""

        val totalHpp = ProductionJournalHelper.calculateAndUpdateHpp(
            db.stockDao(),
            db.billOfMaterialsDao(),
            db.productionMaterialUseDao(),
            db.productionPlanDao(),
            db.productionResultDao(),
            lokasi,
            noSpk,
            totalJadi,
            totalGagal
        )

        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        // A missing session user is recorded as an empty string instead of stopping completion.
        val userId = sessionManager.userId ?: ""

        ProductionJournalHelper.createCompleteJournal(
            db.jurnalHeadDao(),
            db.jurnalDetailDao(),
            db.connectedAccountDao(),
            noSpk,
            Clock.System.now().toEpochMilliseconds(),
            totalHpp,
            totalJadi,
            totalGagal,
            userId
        )

    } catch (e: Exception) {
        // Any failure is printed and passed on, so the caller learns that completion failed.
        println("[SPK] Complete error: ${e.message}")
        throw e
    }
}
