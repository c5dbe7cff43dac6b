/*
 * Effect result whose dispose cancels the view model's coroutine scope, stopping work launched
 * there; that scope cannot launch afterwards.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.cancel

internal class ScopeDisposable(private val viewModel: WarrantyViewModel) : DisposableEffectResult by object :
    DisposableEffectResult {
    override fun dispose() = viewModel.scope.cancel()
}
