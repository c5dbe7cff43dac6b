/*
 * Does the same forwarding as KaryawanSearchQueryFunction, but is visible only in this file; each
 * query goes straight to onSearch.
 */
package snr.keikopos.ui2.master

import snr.keikopos.feature.master.karyawan.KaryawanViewModel

private class KaryawanSearchQueryFunctionAlt(
    private val viewModel: KaryawanViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onSearch(query)
    }
}
