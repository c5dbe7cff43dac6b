package snr.keikopos.services

import snr.keikopos.data.SessionManager
import java.util.Locale

/**
 * Service untuk validasi tenant limits berdasarkan subscription type
 */
object TenantLimitService {

    /**
     * Configuration untuk setiap subscription tier
     */
    data class Limits(
        val maxItems: Int?,
        val maxTransactionsPerDay: Int?,
        val maxLocations: Int?
    ) {
        /**
         * This is true only when all three caps are null, which among the defined tiers happens
         * only for enterprise.
         */
        fun isUnlimited(): Boolean = maxItems == null && maxTransactionsPerDay == null && maxLocations == null
    }

    /**
     * Get limits berdasarkan subscription type
     */
    fun getLimitsForType(type: String?): Limits {
        // Input is trimmed and lowercased, so " Medium " matches "medium". Null, blank or unknown
        // types fall back to the small tier rather than failing.
        return when (type?.trim()?.lowercase()) {
            "small" -> Limits(
                maxItems = 1_000,
                maxTransactionsPerDay = 500,
                maxLocations = 1
            )
            "medium" -> Limits(
                maxItems = 10_000,
                maxTransactionsPerDay = 5_000,
                maxLocations = 2
            )
            "enterprise" -> Limits(
                maxItems = null,
                maxTransactionsPerDay = null,
                maxLocations = null
            )
            else -> {
                // Default fallback ke small
                Limits(
                    maxItems = 1_000,
                    maxTransactionsPerDay = 500,
                    maxLocations = 1
                )
            }
        }
    }

    /**
     * Get limits dari SessionManager (currently active subscription)
     */
    fun getLimitsFromSession(): Limits {
        // The session tier is read again on each call, so a change of type applies on the next
        // check.
        val sessionManager = SessionManager.getInstance()
        return getLimitsForType(sessionManager.muType)
    }

    /**
     * Validate apakah current items count masih dalam batas
     */
    fun isWithinItemsLimit(currentItems: Int, limits: Limits): Boolean {
        // The check is inclusive, so exactly 1,000 items still passes on small. A null max means
        // no cap and always passes.
        return limits.maxItems?.let { currentItems <= it } ?: true
    }

    /**
     * Validate apakah current transaction count masih dalam batas
     */
    fun isWithinTransactionsLimit(todayTransactions: Int, limits: Limits): Boolean {
        return limits.maxTransactionsPerDay?.let { todayTransactions <= it } ?: true
    }

    /**
     * Validate apakah current location count masih dalam batas
     */
    fun isWithinLocationsLimit(currentLocations: Int, limits: Limits): Boolean {
        return limits.maxLocations?.let { currentLocations <= it } ?: true
    }

    /**
     * Cek semua limits sekaligus
     */
    fun isWithinLimits(
        currentItems: Int,
        todayTransactions: Int,
        currentLocations: Int,
        limits: Limits
    ): Boolean {
        // The checks short-circuit, so the first limit that is exceeded decides the result.
        return isWithinItemsLimit(currentItems, limits) &&
                isWithinTransactionsLimit(todayTransactions, limits) &&
                isWithinLocationsLimit(currentLocations, limits)
    }

    /**
     * Cek semua limits sekaligus dengan auto-fetch limits dari session
     */
    fun isWithinLimitsForSession(
        currentItems: Int,
        todayTransactions: Int,
        currentLocations: Int
    ): Boolean {
        val limits = getLimitsFromSession()
        return isWithinLimits(currentItems, todayTransactions, currentLocations, limits)
    }

    /**
     * Get usage info untuk display purposes
     */
    fun getUsagePercentages(
        currentItems: Int,
        todayTransactions: Int,
        currentLocations: Int,
        limits: Limits
    ): List<UsageInfo> {
        // The order is fixed as items, transactions, locations. A null max passes through, so
        // callers must handle uncapped rows.
        return listOf(
            UsageInfo(
                label = "Barang",
                current = currentItems,
                max = limits.maxItems,
                emoji = "\uD83D\uDCE6"
            ),
            UsageInfo(
                label = "Transaksi (hari ini)",
                current = todayTransactions,
                max = limits.maxTransactionsPerDay,
                emoji = "\uD83D\uDCB0"
            ),
            UsageInfo(
                label = "Lokasi",
                current = currentLocations,
                max = limits.maxLocations,
                emoji = "\uD83D\uDCCD"
            )
        )
    }

    /**
     * Check if user is dalam warning zone (default 80% usage)
     */
    fun isNearLimit(current: Int, max: Int?, threshold: Float = 0.8f): Boolean {
        if (max == null) return false
        // A zero max would divide to infinity or NaN, but no tier defines zero, so only null is
        // guarded. Example: 400 of 500 gives 0.8, which is inside the default zone.
        return (current.toFloat() / max) >= threshold
    }

    /**
     * Get readable limit description
     */
    fun describeLimits(limits: Limits): String {
        // A partly null Limits is not unlimited and prints "null" for the missing caps.
        return if (limits.isUnlimited()) {
            "Enterprise (no limit)"
        } else {
            "Max Items=${limits.maxItems}, " +
                    "Max Transactions/Day=${limits.maxTransactionsPerDay}, " +
                    "Max Locations=${limits.maxLocations}"
        }
    }

    /**
     * Data class untuk lebih readable usage info
     */
    data class UsageInfo(
        val label: String,
        val current: Int,
        val max: Int?,
        val emoji: String
    )
}
