/*
 * Places a panel's content in the common surface card, with an optional section title above it.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.ui2.theme.ErpTypography

/** Kartu panel dengan judul opsional di atas isinya. */
@Composable
fun WinUiCard(modifier: Modifier = Modifier, title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth is always added, so the card stretches to its parent's width whatever modifier
    // is passed in.
    CommonSurfaceCard(modifier.fillMaxWidth()) {
        Column(Modifier.padding(CommonUiDimens.spacingMd), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // A null or blank title adds no header. The title and every child are separated by
            // spacingSm.
            if (!title.isNullOrBlank()) Text(title, style = ErpTypography.sectionHeader)
            content()
        }
    }
}
