/*
 * Supplies a fee string by passing the grossTahapKartu value, fixed at construction, through
 * trimAngka.
 */
package snr.keikopos.feature.produksi

internal class FeeOtomatis(
    private val grossTahapKartu: Double
) : () -> String {
    override fun invoke(): String = trimAngka(grossTahapKartu)
}
