package snr.keikopos.feature

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Tujuan navigasi jendela utama: salah satu bagian utama (konstanta di companion) atau menu lain
 * yang dibuka dengan judulnya; [badge] tanda kecil di sampingnya.
 */
data class NavigationItem(val title: String, val icon: ImageVector, val badge: String? = null) {
    companion object {
        val Home = NavigationItem("Beranda", Icons.Default.Home)
        val Dashboard = NavigationItem("Dashboard", Icons.Default.Dashboard)
        val Transaksi = NavigationItem("Transaksi", Icons.Default.PointOfSale)
        val MasterData = NavigationItem("Master Data", Icons.Default.Inventory)
        val Laporan = NavigationItem("Laporan", Icons.Default.Assessment)
        val Tools = NavigationItem("Tools", Icons.Default.Build)
    }
}
