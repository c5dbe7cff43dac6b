package snr.keikopos.feature.master

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

import kotlinx.coroutines.cancel

// Cancels the view model's coroutine scope when the screen leaves composition
internal fun DisposableEffectScope.cancelMekanikScopeOnDispose(viewModel: MekanikViewModel): DisposableEffectResult =
    onDispose {
        // Cancelling makes the scope unusable, so any view model work launched afterwards on it
        // never runs.
        viewModel.scope.cancel()
    }
