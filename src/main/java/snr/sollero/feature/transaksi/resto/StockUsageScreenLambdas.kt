/*
 * Keeps this screen's top-bar title and snackbar content as top-level composable lambdas, so each
 * is created once and the same instance is passed on every recomposition.
 */
package snr.sollero.feature.transaksi.resto

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import snr.sollero.feature.help.HelpButton
import snr.sollero.global.CustomToastSnackbar
import snr.sollero.global.ToastLevel

internal val stockUsageTopBarTitleLambda: @Composable RowScope.() -> Unit = {
    HelpButton("Penggunaan Stok")
}

/**
 * Each snackbar shown through this lambda uses Info styling, whatever its message.
 */
internal val stockUsageSnackbarLambda: @Composable (SnackbarData) -> Unit = { data ->
    CustomToastSnackbar(data, ToastLevel.Info)
}
