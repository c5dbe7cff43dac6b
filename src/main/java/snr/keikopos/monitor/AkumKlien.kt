/*
 * Holds mutable counters and timestamps that start at zero, while syncTerakhir stays null until
 * something assigns it.
 */
package snr.keikopos.monitor

internal class AkumKlien {
    var jumlah = 0
    var gagal = 0
    var terakhir = 0L
    var syncTerakhir: Long? = null
}
