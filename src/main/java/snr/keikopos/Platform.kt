package snr.keikopos

/**
 * Per-target description of the host, obtained through getPlatform().
 */
interface Platform {
    val name: String
    val hasHardwareKeyboard: Boolean
}

/** The running target's [Platform]. */
expect fun getPlatform(): Platform

/** Locks the screen to landscape where the target can rotate. */
expect fun forceLandscape()

/** Undoes [forceLandscape]. */
expect fun restoreOrientation()
