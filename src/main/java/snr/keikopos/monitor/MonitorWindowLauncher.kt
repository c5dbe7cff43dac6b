package snr.keikopos.monitor

/**
 * Peluncur jendela Monitor Server Lokal. Di JVM mendelegasikan ke
 * [MonitorWindowManager.buka].
 */
object MonitorWindowLauncher {
    /** true bila platform ini memiliki jendela Monitor (JVM desktop). */
    val isSupported: Boolean
        get() = true

    /** Bawa jendela Monitor ke depan lewat [MonitorWindowManager.buka]. */
    fun openWindow() {
        // Always delegates; no platform check here because isSupported is fixed to true.
        MonitorWindowManager.buka()
    }
}
