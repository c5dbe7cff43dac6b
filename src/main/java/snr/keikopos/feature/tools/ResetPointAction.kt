/*
 * Calls resetPointSemuaCustomer on the shared DatabaseHelper.database with the current
 * epoch-millis time, and returns its HasilResetPoint as-is.
 */
package snr.keikopos.feature.tools

import kotlin.time.Clock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.HasilResetPoint
import snr.keikopos.db.maintenance.resetPointSemuaCustomer

internal suspend fun resetPoint(): HasilResetPoint {
    return resetPointSemuaCustomer(DatabaseHelper.database, Clock.System.now().toEpochMilliseconds())
}
