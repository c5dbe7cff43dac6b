package snr.keikopos.feature.transaksi.pembelian

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that saves a temp snapshot on TempBeliKey changes. An empty cart
 * clears the suppression flag, and nothing is saved while auto-save is suppressed.
 */
internal class TempAutoSaveCollector(
    private val viewModel: PembelianViewModel
) : FlowCollector<TempBeliKey> {

    override suspend fun emit(value: TempBeliKey) {
        // Checked before the suppression flag, so emptying the cart re-enables auto-save; the
        // later non-empty keys will save again.
        if (viewModel.state.cartItems.isEmpty()) {
            viewModel.tempAutoSaveSuppressed = false
            return
        }
        // Only a non-empty cart reaches here, so suppression blocks saving until the cart empties.
        if (viewModel.tempAutoSaveSuppressed) return
        saveTempSnapshot(viewModel)
    }
}
