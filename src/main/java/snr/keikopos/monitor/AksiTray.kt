/*
 * Declares the six fixed constants that an ItemMenuTray refers to through its aksi field.
 */
package snr.keikopos.monitor

enum class AksiTray {
    BUKA,
    SEMBUNYIKAN,
    BERSIHKAN,
    TAMPILKAN_APLIKASI,
    KELUAR_APLIKASI,
    KELUAR_MONITOR,
}
