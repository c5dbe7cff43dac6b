/*
 * Renders one lazy-list row of jenis preview items: the item at the row index is cast to
 * JenisPreviewItem and drawn by JenisPreviewItemBody inside a rounded, bordered Surface. In
 * desktop layout the fill and border colors come from the palette; otherwise they come from
 * Material theme colors.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.garisLembut
import snr.keikopos.theme.isianTegas
import snr.keikopos.ui2.theme.ErpColorPalette

class JenisPreviewItemContent(
    private val items: List<Any?>,
    private val palette: ErpColorPalette,
    private val jenisItemsState: MutableState<Any?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An item that is not a JenisPreviewItem throws ClassCastException here.
        val item = items[index] as JenisPreviewItem
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(CommonUiDimens.cornerMd),
            color = if (CommonUiDimens.isDesktopLayoutActive) palette.bgElevated else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
            border = BorderStroke(1.dp, if (CommonUiDimens.isDesktopLayoutActive) palette.borderSubtle else garisLembut(MaterialTheme.colorScheme.outline))
        ) {
            // The body receives the row index and the shared jenis items state as given.
            JenisPreviewItemBody(item, index, jenisItemsState)
        }
    }
}
