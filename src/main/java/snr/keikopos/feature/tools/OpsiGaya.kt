/*
 * Immutable value holding two strings, kunci and judul, with data-class equality over both.
 */
package snr.keikopos.feature.tools

private data class OpsiGaya(
    val kunci: String,
    val judul: String
)
