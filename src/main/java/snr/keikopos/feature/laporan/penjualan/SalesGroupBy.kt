/*
 * Lists the groupings that SalesGroupReportData can carry in groupBy.
 */
package snr.keikopos.feature.laporan.penjualan

enum class SalesGroupBy { BARANG, NOTA, CUSTOMER, CARA_BAYAR, USER, TOP_SALES, SALES_USERS, SALES_STOCK, TIPE_CUSTOMER }
