package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.feature.transaksi.penggajian.KasBonBaris
import snr.keikopos.ui2.theme.ErpColorPalette

// A remaining balance above 0.01 is still outstanding.
internal fun kasBonOverdueColor(colors: ErpColorPalette): @Composable (KasBonBaris) -> Color =
                                { if (it.sisa > 0.01) colors.semanticWarning else colors.semanticSuccess }
