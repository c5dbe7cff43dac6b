/*
 * Passes each received String straight to ubahTanggal on the captured vm.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.penggajian.GajiViewModel

internal fun gajiUbahTanggalRef(vm: GajiViewModel): (String) -> Unit =
        vm::ubahTanggal
