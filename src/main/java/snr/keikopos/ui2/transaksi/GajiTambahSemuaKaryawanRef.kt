/*
 * Exposes tambahSemuaKaryawan as a plain callback bound to this vm.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.penggajian.GajiViewModel

internal fun gajiTambahSemuaKaryawanRef(vm: GajiViewModel): () -> Unit =
        vm::tambahSemuaKaryawan
