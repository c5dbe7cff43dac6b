/*
 * Describes one home-menu card that points to a NavigationItem section. It holds defaults for
 * badge, icon, colour and the izin fields. Its labelProduksi mode decides whether the shown title
 * and key are its own fixed values or come from the ProductionLabels passed in.
 */
package snr.keikopos.feature.sections.home_android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels

data class MenuEntry(
    val title: String,
    val bagian: NavigationItem,
    val kunci: String,
    val badge: String = "",
    val ikon: ImageVector = Icons.Default.Circle,
    val warna: Color = WARNA_NETRAL,
    val izin: String? = null,
    val izinWajib: Boolean = true,
    val labelProduksi: LabelProduksi = LabelProduksi.TETAP
) {
    /**
     * Only TETAP uses the stored title. The other modes ignore title and take the text from
     * labels.
     */
    fun judulTampil(labels: ProductionLabels): String = when (labelProduksi) {
        LabelProduksi.TETAP -> title
        LabelProduksi.MENU_PRODUKSI -> labels.menuProduksi
        LabelProduksi.BOM -> labels.bom
    }

    /**
     * For non-TETAP modes, the key equals the shown title.
     */
    fun kunciTampil(labels: ProductionLabels): String = when (labelProduksi) {
        LabelProduksi.TETAP -> kunci
        LabelProduksi.MENU_PRODUKSI -> labels.menuProduksi
        LabelProduksi.BOM -> labels.bom
    }
}
