package snr.keikopos

/**
 * Per-target description of the host, obtained through getPlatform().
 */
interface Platform {
    val name: String
    val hasHardwareKeyboard: Boolean
}
