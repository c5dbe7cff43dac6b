/*
 * Lists report detail levels; the builder compares them by declaration order.
 */
package snr.keikopos.feature.laporan.penjualan

enum class SalesSummaryLevel { NO_DETAIL, SUMMARY, WITH_DETAIL, MORE_DETAIL, BKP_NON_BKP }
