/*
 * Declares an enum with exactly two constants that is visible only within its module.
 */
package snr.keikopos.monitor

internal enum class KonfirmasiServer {
    HENTIKAN,
    MULAI_ULANG,
}
