/*
 * Builds a tabbed employee hub with a header, a tab row and a content area that shows one screen
 * at a time. The selected tab key is local state: the tab row's onSelect writes it, and the when
 * block reads it to pick a screen. Each child screen gets the same onBack and tampilkanHeader =
 * false, because the hub already draws the header.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.feature.master.karyawan.KaryawanScreen
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem

// Menggabung Gaji, Kas Bon, Pelunasan Gaji, dan Data Karyawan ke dalam satu hub dengan ModernTab.
@Composable
fun KaryawanHubScreen(onBack: () -> Unit) {
    // Starts on the first entry of TAB_KARYAWAN, the gaji tab. remember keeps the choice across
    // recompositions but resets it when the hub leaves the composition.
    var selectedKey by remember { mutableStateOf(TAB_KARYAWAN.first().kunci) }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(modifier = Modifier.fillMaxSize()) {
            LocalHeaderSection(
                title = "Karyawan",
                subtitle = "Gaji per periode, kas bon, dan pelunasan gaji",
                onBack = onBack
            )

            // Tab ids reuse the keys that the when block matches, so a tab added to TAB_KARYAWAN
            // without a matching branch would show the gaji screen.
            ModernTab(
                items = TAB_KARYAWAN.map { ModernTabItem(id = it.kunci, title = it.label) },
                selectedKey = selectedKey,
                onSelect = { selectedKey = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = CommonUiDimens.spacingMd),
            )

            Box(modifier = Modifier.fillMaxSize()) {
                // KUNCI_GAJI has no branch of its own, so it and any unmatched key fall through to
                // else.
                when (selectedKey) {
                    KUNCI_KAS_BON -> KasBonScreen(onBack = onBack, tampilkanHeader = false)
                    KUNCI_PELUNASAN -> PembayaranGajiScreen(onBack = onBack, tampilkanHeader = false)
                    KUNCI_DATA -> KaryawanScreen(onBack = onBack, tampilkanHeader = false)
                    else -> GajiScreen(onBack = onBack, tampilkanHeader = false)
                }
            }
        }
    }
}

/**
 * Keys must stay distinct, because duplicates would make two tabs select the same screen.
 */
private const val KUNCI_GAJI = "gaji"
private const val KUNCI_KAS_BON = "kasbon"
private const val KUNCI_PELUNASAN = "pelunasan"
private const val KUNCI_DATA = "data"

private val TAB_KARYAWAN = listOf(
    TabKaryawan(kunci = KUNCI_GAJI, label = "Daftar Gaji"),
    TabKaryawan(kunci = KUNCI_KAS_BON, label = "Kas Bon"),
    TabKaryawan(kunci = KUNCI_PELUNASAN, label = "Pelunasan Gaji"),
    TabKaryawan(kunci = KUNCI_DATA, label = "Data Karyawan")
)
