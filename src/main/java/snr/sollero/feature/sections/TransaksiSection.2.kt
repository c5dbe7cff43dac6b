package snr.sollero.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.sollero.feature.tabs.DocTabs
import snr.sollero.global.CommonSurfaceCard
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomIconButton

/**
 * Header row with the back button and title, then a full-width card whose body comes from
 * placeholderCardContent for the same title.
 */
@Composable
private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The auto-mirrored arrow flips in right-to-left layouts, so it still points toward
            // "back".
            CustomIconButton(
                icon = Icons.AutoMirrored.Outlined.ArrowBackIos,
                onClick = onBack,
                tooltip = "Kembali",
                tint = MaterialTheme.colorScheme.primary,
                tooltipDescription = "Kembali ke menu sebelumnya",
            )
            Text(title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            placeholderCardContent(title)
        }
    }
}

// Tab content: shows the placeholder screen; going back closes the tab.
@Composable
private fun TransaksiTabContent(screen: String, tabId: String) {
    // The screen string only sets the shown title; the lambda captures tabId, so back closes this
    // tab by its id.
    PlaceholderTransaksiScreen(screen) { DocTabs.closeScreen(tabId) }
}
