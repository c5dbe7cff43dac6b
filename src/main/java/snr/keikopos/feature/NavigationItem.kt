package snr.keikopos.feature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.ui.graphics.vector.ImageVector

/** Bagian utama jendela setelah login. */
enum class NavigationItem(val title: String, val icon: ImageVector) {
    Home("Beranda", Icons.Default.Home),
    Dashboard("Dashboard", Icons.Default.Dashboard),
    Transaksi("Transaksi", Icons.Default.PointOfSale),
    MasterData("Master Data", Icons.Default.Inventory),
    Laporan("Laporan", Icons.Default.Assessment),
    Tools("Tools", Icons.Default.Build),
}
