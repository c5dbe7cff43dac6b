/*
 * Runs the FormatTester main and checks its Indonesian-style output. The values are rounded half
 * up, with a dot between thousands and a comma before decimals. For example, 4999.994 prints as
 * "4.999,99" at two places but as "5.000" at zero. A negative amount puts the minus sign before
 * "Rp".
 */
package snr.keikopos

import kotlin.test.Test
import kotlin.test.assertContains

class FormatTesterTest {
    @Test
    fun printsValuesRoundedHalfUpInIndonesianFormat() {
        val out = jalankanMain("snr.keikopos.FormatTesterKt").out

        assertContains(out, "value=4999.994 -> formatCurrency='Rp 5.000' | formatDecimal(2)='4.999,99' | formatDecimal(0)='5.000'")
        assertContains(out, "value=4.9996 -> formatCurrency='Rp 5' | formatDecimal(2)='5,00' | formatDecimal(0)='5'")
        assertContains(out, "value=1234567.4999 -> formatCurrency='Rp 1.234.567' | formatDecimal(2)='1.234.567,50' | formatDecimal(0)='1.234.567'")
        assertContains(out, "value=-5000.0 -> formatCurrency='-Rp 5.000' | formatDecimal(2)='-5.000,00' | formatDecimal(0)='-5.000'")
    }
}
