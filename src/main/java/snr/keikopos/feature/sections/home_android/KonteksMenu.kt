/*
 * Holds a nullable tipeUsaha and a lokasiCount that defaults to 1.
 */
package snr.keikopos.feature.sections.home_android

data class KonteksMenu(
    val tipeUsaha: String?,
    val lokasiCount: Int = 1,
)
