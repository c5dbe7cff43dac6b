package snr.keikopos

/**
 * Each call builds a new JVMPlatform instance.
 */
actual fun getPlatform(): Platform = JVMPlatform()

// No-op on JVM
actual fun forceLandscape() {}

/**
 * Nothing is locked by forceLandscape on this target, so there is nothing to undo.
 */
actual fun restoreOrientation() {}
