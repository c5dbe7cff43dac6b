/*
 * Posts the accounting journals for starting a production order, skipping TITIP orders. It
 * computes a start HPP for the saved location and SPK number, then adds biayaProduksi. It seeds
 * the connected accounts and writes the start journal. An overhead journal follows only when
 * overhead rows exist. Each step uses DatabaseHelper.database and the session user id, or an empty
 * string when there is none.
 */
package snr.keikopos.feature.produksi

import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity

internal class ProductionStartJournalTask(
	private val saved: ProductionOrderEntity,
	private val savedLokasi: String,
	private val savedNoSpk: String,
	private val sessionManager: SessionManager,
) {
	suspend operator fun invoke() {
		try {
			val db = DatabaseHelper.database
			// The database is obtained before this check, but no query runs, so TITIP orders post
			// no journal.
			if (saved.tipeProduksi == "TITIP") return
			val helper = ProductionJournalHelper
			val stockDao = db.stockDao()
			val bomDao = db.billOfMaterialsDao()
			val useDao = db.productionMaterialUseDao()
			val planDao = db.productionPlanDao()
			val totalBiaya =
				helper.calculateStartHpp(
					stockDao,
					bomDao,
					useDao,
					planDao,
					savedLokasi,
					savedNoSpk,
					sessionManager.getUserId() ?: "",
				)
			// tambah biaya produksi dari SPK ke HPP awal
			val totalBiayaWithOverhead = totalBiaya + saved.biayaProduksi
			// Seeding runs before both journal calls, which read connectedAccountDao.
			helper.seedAccounts(db.connectedAccountDao())
			helper.createStartJournal(
				db.jurnalHeadDao(),
				db.jurnalDetailDao(),
				db.connectedAccountDao(),
				savedNoSpk,
				Clock.System.now().toEpochMilliseconds(),
				totalBiayaWithOverhead,
				sessionManager.getUserId() ?: "",
			)

			// jurnal biaya overhead dari SPK, hanya bila ada
			val overheadCosts = db.productionOverheadCostDao().selectByNoSpk(savedNoSpk)
			if (overheadCosts.isNotEmpty()) {
				helper.createOverheadJournal(
					db.jurnalHeadDao(),
					db.jurnalDetailDao(),
					db.connectedAccountDao(),
					savedNoSpk,
					Clock.System.now().toEpochMilliseconds(),
					overheadCosts,
					sessionManager.getUserId() ?: "",
				)
			}
		} catch (e: Exception) {
			// Failures are printed and rethrown, so steps after the failing one are
			// skipped.
			println("[SPK] Mulai error: ${e.message}")
			throw e
		}
	}
}
