package snr.keikopos.monitor

/**
 * Nama properti sistem yang menandai mode mulai hanya-monitor.
 */
const val PROPERTI_MULAI_MONITOR = "sollero.monitor"

/**
 * True bila salah satu argumen adalah token baris-perintah yang menuntut
 * mode mulai hanya-monitor. Diterima (tidak peka huruf-besar/kecil) sehingga
 * `--monitor`, `-monitor`, `--monitor=1`, dan `-monitor=1` semua diterima.
 */
fun apakahArgumenMonitor(args: Array<String>): Boolean =
    args.any { arg ->
        when (arg.trim().lowercase()) {
            "--monitor", "-monitor", "--monitor=1", "-monitor=1" -> true
            else -> false
        }
    }

/**
 * Mode mulai hanya-monitor (argumen `--monitor`, mis. dari pintasan autostart): tandai
 * [PROPERTI_MULAI_MONITOR] dan buka Monitor. Kembali true bila jendela utama baru ditampilkan
 * lewat [MonitorWindowManager.tampilkanJendelaUtama] (menu tray, atau saat Monitor ditutup).
 */
fun mulaiModeMonitor(args: Array<String>): Boolean {
    if (!apakahArgumenMonitor(args)) return false
    System.setProperty(PROPERTI_MULAI_MONITOR, "1")
    MonitorWindowLauncher.openWindow()
    return true
}
