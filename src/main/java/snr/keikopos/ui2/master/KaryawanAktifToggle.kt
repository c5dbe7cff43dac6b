/*
 * Wraps KaryawanViewModel.ubahAktif as a Boolean-to-Unit function and passes each value through
 * unchanged.
 */
package snr.keikopos.ui2.master

import snr.keikopos.feature.master.karyawan.KaryawanViewModel

internal class KaryawanAktifToggle(
    private val viewModel: KaryawanViewModel,
) : Function1<Boolean, Unit> {
    override fun invoke(aktif: Boolean) {
        viewModel.ubahAktif(aktif)
    }
}
