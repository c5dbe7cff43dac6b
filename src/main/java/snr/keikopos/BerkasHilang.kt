/*
 * Holds a name and a path; equality compares both values.
 */
package snr.keikopos

data class BerkasHilang(
    val nama: String,
    val path: String
)
