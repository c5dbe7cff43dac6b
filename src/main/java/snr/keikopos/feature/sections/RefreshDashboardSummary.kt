/*
 * Recomputes the dashboard summary from a start date chosen by the selected period up to today in
 * the system time zone, then flips the selected period away and back so observers of that state
 * see a change. Errors are printed and logged, not thrown. Cancellation is the exception: it
 * clears the refreshing flag and is rethrown.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState

import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

import snr.keikopos.db.DashboardSummaryHelper
import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.shared.repository.AppErrorLog

internal suspend fun refreshDashboardSummary(
    selectedPeriodDelegate: MutableState<DashboardPeriod>,
    customFromDateDelegate: MutableState<String?>,
    isRefreshingDelegate: MutableState<Boolean>
) {
    try {
        val nowInstant = Clock.System.now()
        val today = nowInstant.toLocalDateTime(TimeZone.currentSystemDefault()).date
        val todayStr = today.toString()
        val chartFrom = when (selectedPeriodDelegate.value) {
            DashboardPeriod.TODAY      -> todayStr
            // THIS_WEEK covers seven days including today, so on the 10th the range starts on the
            // 4th.
            DashboardPeriod.THIS_WEEK  -> today.minus(6, DateTimeUnit.DAY).toString()
            DashboardPeriod.THIS_MONTH -> LocalDate(today.year, today.month, 1).toString()
            DashboardPeriod.THIS_YEAR  -> LocalDate(today.year, 1, 1).toString()
            // CUSTOM falls back to today when no start date has been chosen.
            DashboardPeriod.CUSTOM     -> customFromDateDelegate.value ?: todayStr
        }
        DashboardSummaryHelper.forceRecompute(chartFrom, todayStr)
        // Briefly switch to another period, then back to the current one
        val current = selectedPeriodDelegate.value
        selectedPeriodDelegate.value = DashboardPeriod.entries.first { it != current }
        try {
            delay(50.milliseconds)
        } finally {
            // Restoring in finally means a cancellation during the delay still leaves the original
            // period selected.
            selectedPeriodDelegate.value = current
        }
    } catch (error: CancellationException) {
        isRefreshingDelegate.value = false
        throw error
    } catch (error: Exception) {
        println("[DEBUG] Refresh failed: ${error.message}")
        AppErrorLog.lapor("LAPORAN", "?", "[DEBUG] Refresh failed: ${error.message}", error::class.simpleName)
    }
    isRefreshingDelegate.value = false
}
