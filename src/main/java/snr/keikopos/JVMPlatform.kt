/*
 * Describes the JVM target: its name carries the running Java version, and it reports a hardware
 * keyboard.
 */
package snr.keikopos

class JVMPlatform: Platform {
    override val name: String = "Java ${System.getProperty("java.version")}"
    override val hasHardwareKeyboard: Boolean = true
}
