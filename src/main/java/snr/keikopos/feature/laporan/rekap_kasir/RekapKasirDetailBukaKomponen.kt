/*
 * Click action that asks viewModel to open component k.kunci for cashier kasir.userId, using
 * values fixed at construction.
 */
package snr.keikopos.feature.laporan.rekap_kasir

internal class RekapKasirDetailBukaKomponen(
    private val viewModel: RekapKasirViewModel,
    private val kasir: RekapKasirHarian,
    private val k: KomponenRekap
) : () -> Unit {
    override fun invoke() {
        viewModel.bukaKomponen(kasir.userId, k.kunci)
    }
}
