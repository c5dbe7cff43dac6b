/*
 * The app version is hard-coded; the integer code is the version string without its dot.
 */
package snr.keikopos

object BuildKonfig {
    val APP_VERSION = "261121.04"
    val VERSION_CODE = 26112104
}
