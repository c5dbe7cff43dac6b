/*
 * Renders one supplier preview row in a lazy list. The index picks an entry from items, which is
 * drawn inside a full-width rounded Surface with a one-dp border. When CommonUiDimens reports a
 * desktop layout, the fill and border take their colours straight from the ERP palette. On other
 * layouts they come from the Material colour scheme, passed through isianTegas and garisLembut.
 * SupplierPreviewDetail builds the row's body.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.ui2.theme.ErpColorPalette

internal class SupplierPreviewItemContent(
    private val items: List<SupplierPreviewItem>,
    private val erp: ErpColorPalette,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Indexing throws for any index outside items, so the list's item count must not exceed
        // items.size.
        val item = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(CommonUiDimens.cornerMd),
            color =
                if (CommonUiDimens.isDesktopLayoutActive) {
                    erp.bgElevated
                } else {
                    isianTegas(MaterialTheme.colorScheme.surfaceVariant)
                },
            border =
                BorderStroke(
                    width = 1.dp,
                    color =
                        if (CommonUiDimens.isDesktopLayoutActive) {
                            erp.borderSubtle
                        } else {
                            garisLembut(MaterialTheme.colorScheme.outline)
                        },
                ),
            content = SupplierPreviewDetail(item = item),
        )
    }
}
