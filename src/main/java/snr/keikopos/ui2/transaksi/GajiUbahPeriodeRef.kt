/*
 * Adapts ubahPeriode into a String callback; each call forwards its text to vm.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.penggajian.GajiViewModel

internal fun gajiUbahPeriodeRef(vm: GajiViewModel): (String) -> Unit =
        vm::ubahPeriode
