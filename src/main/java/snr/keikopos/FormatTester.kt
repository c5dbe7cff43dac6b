/*
 * Prints formatCurrency and formatDecimal output with 2 and 0 places for values near rounding
 * edges, such as 4.9996 and 4.9994, plus a negative value and zero. Nothing is asserted.
 */
package snr.keikopos

import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal

fun main() {
    val cases: List<Number> = listOf(5_000.0, 4_999.999, 4_999.994, 4.9996, 4.9994, 1_234_567.0, 1_234_567.4999, -5_000.00, 0.0)
    println("Format tests for formatCurrency / formatDecimal:")
    for (n in cases) {
        val v = n.toDouble()
        val fcur = formatCurrency(v)
        val fdec2 = formatDecimal(v, 2)
        val fdec0 = formatDecimal(v, 0)
        println("value=$v -> formatCurrency='$fcur' | formatDecimal(2)='$fdec2' | formatDecimal(0)='$fdec0'")
    }
}
