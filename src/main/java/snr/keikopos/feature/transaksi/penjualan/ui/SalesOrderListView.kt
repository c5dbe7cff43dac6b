package snr.keikopos.feature.transaksi.penjualan.ui

import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.util.bandingNomorTransaksi
import snr.keikopos.util.pembandingAngkaRiwayat
import snr.keikopos.util.pembandingTanggalRiwayat
import snr.keikopos.util.pembandingTeksRiwayat

private const val URUT_NOMOR = "noOrder"

/**
 * Wide default range so the list shows every order when no date filter is chosen; the upper bound
 * goes through batasAkhirTanggalSo.
 */
private const val SO_LIST_FROM_ANY = "2000-01-01"

private const val SO_LIST_TO_ANY = "2999-12-31"

/**
 * "Semua" is the option for no status filter.
 */
private val SO_LIST_STATUS_OPTIONS = listOf(
    "Semua", "OPEN", "TERKIRIM",
)

private val SO_LIST_SORT_OPTIONS: List<Pair<String, String>> = listOf(
    "tanggal" to "Tanggal",
    URUT_NOMOR to "No. SO",
    "pelanggan" to "Pelanggan",
    "status" to "Status",
    "salesman" to "Salesman",
    "total" to "Total",
)

/**
 * Keys must match those in SO_LIST_SORT_OPTIONS. Order numbers are compared with the terminal id.
 */
private fun pembandingSo(terminalId: String): Map<String, Comparator<JualOrderHeadEntity>> = mapOf(
    "tanggal" to pembandingTanggalRiwayat { it.tanggal },
    URUT_NOMOR to Comparator { a, b -> bandingNomorTransaksi(a.noOrder, b.noOrder, terminalId) },
    "pelanggan" to pembandingTeksRiwayat { it.pelanggan },
    "status" to pembandingTeksRiwayat { it.status },
    "salesman" to pembandingTeksRiwayat { it.salesman },
    "total" to pembandingAngkaRiwayat { it.total },
)

/**
 * Returns today's date as ISO yyyy-MM-dd in the device's default time zone, for example
 * 2024-03-05. Any failure yields an empty string instead of throwing.
 */
private fun soHariIni(): String = try {
    Clock.System.now()
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
        .toString()
} catch (_: Exception) {
    ""
}

// Tanggal polos (yyyy-MM-dd) diperluas ke akhir hari agar batas atas ikut tercakup.
internal fun batasAkhirTanggalSo(tanggal: String): String =
    if (tanggal.length == 10) "$tanggal 23:59:59" else tanggal
