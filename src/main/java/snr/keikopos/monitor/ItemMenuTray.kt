/*
 * Immutable entry pairing a label with an AksiTray constant, where aktif defaults to true when
 * omitted.
 */
package snr.keikopos.monitor

data class ItemMenuTray(
    val label: String,
    val aksi: AksiTray,
    val aktif: Boolean = true,
)
