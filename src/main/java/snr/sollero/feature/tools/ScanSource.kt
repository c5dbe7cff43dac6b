/*
 * Names where a scan runs, locally or on a server, with a display label.
 */
package snr.sollero.feature.tools

enum class ScanSource(val label: String) {
    LOCAL("Lokal"),
    SERVER("Server")
}
