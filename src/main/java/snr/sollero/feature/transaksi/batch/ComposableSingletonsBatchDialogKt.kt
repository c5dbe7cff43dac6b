/*
 * Holds one shared composable lambda that draws a 20 dp filled QR-scanner icon with a spoken
 * description, so callers can reuse the same icon content instead of building a new lambda each
 * time.
 */
package snr.sollero.feature.transaksi.batch

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsBatchDialogKt {
    internal val `lambda$1350270198`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCodeScanner,
            contentDescription = "Scan barcode batch",
            modifier = Modifier.size(20.dp),
        )
    }
}
