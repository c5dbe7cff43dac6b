/*
 * Wraps KaryawanViewModel.onSearch as a String-to-Unit function and forwards each query string as
 * is, without trimming.
 */
package snr.keikopos.ui2.master

import snr.keikopos.feature.master.karyawan.KaryawanViewModel

internal class KaryawanSearchQueryFunction(
    private val viewModel: KaryawanViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onSearch(query)
    }
}
