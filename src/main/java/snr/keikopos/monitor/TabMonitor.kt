package snr.keikopos.monitor

/** Tab di layar Monitor. */
enum class TabMonitor { LOG, SYNC, KLIEN }
