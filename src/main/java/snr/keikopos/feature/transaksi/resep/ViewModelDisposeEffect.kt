/*
 * A DisposableEffectResult whose dispose step calls dispose on the held ResepViewModel.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.runtime.DisposableEffectResult

private data class ViewModelDisposeEffect(val viewModel: ResepViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.dispose()
    }
}
