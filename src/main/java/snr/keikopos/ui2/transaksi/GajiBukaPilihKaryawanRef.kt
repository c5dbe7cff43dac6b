/*
 * Returns a bound reference, so each call runs bukaPilihKaryawan on this vm.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.penggajian.GajiViewModel

internal fun gajiBukaPilihKaryawanRef(vm: GajiViewModel): () -> Unit =
        vm::bukaPilihKaryawan
