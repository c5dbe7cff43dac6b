/*
 * Two kinds of stock problem, RUMUS and SUMBER, carrying no data.
 */
package snr.keikopos.feature.tools

enum class JenisMasalahStok {
    RUMUS,
    SUMBER
}
