package snr.sollero.feature.tools

/**
 * Kinds of stock issue; the type is private to this file.
 */
private enum class JenisMasalahStok {
    RUMUS,
    SUMBER
}
