package snr.keikopos.feature

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens

/**
 * Jendela utama setelah login kasir: navigasi antar bagian dan keluar. Masa aktif lisensi diperiksa
 * tiap menit; yang habis kembali ke login master.
 */
class MainScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        val scope = rememberCoroutineScope()
        val terpilih by AppState.selectedNavigationItemState

        LaunchedEffect(Unit) {
            while (true) {
                checkLicenseExpiry(sessionManager, navigator)
                delay(60_000L)
            }
        }

        Row(Modifier.fillMaxSize()) {
            NavigationRail(Modifier.fillMaxHeight()) {
                NavigationItem.entries.forEach { item ->
                    NavigationRailItem(
                        selected = item == terpilih,
                        onClick = { AppState.setSelectedNavigationItem(item) },
                        icon = { Icon(item.icon, contentDescription = item.title) },
                        label = { Text(item.title) }
                    )
                }
                Box(Modifier.weight(1f))
                IconButton(onClick = { scope.launch { softLogoutAndGoToLogin(sessionManager, navigator) } }) {
                    Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Keluar")
                }
            }
            Column(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(terpilih.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Box(Modifier.weight(1f))
                    Text(
                        listOfNotNull(sessionManager.storeName.ifBlank { null }, sessionManager.userName).joinToString(" · "),
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}
