package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.util.BackHandler

@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // Null means the Transaksi home; any other value is the open sub-screen key.
    val currentSubScreen = remember { mutableStateOf<String?>(null) }

    // Back lokal di bawah stack navigator -> kembali ke Beranda Transaksi, bukan keluar aplikasi.
    BackHandler(enabled = subScreenOf(currentSubScreen) != null) { setSubScreen(currentSubScreen, null) }

    // Tandai di AppState apakah Transaksi sedang membuka sub-screen.
    LaunchedEffect(subScreenOf(currentSubScreen)) {
        // Keyed on the sub-screen, so the AppState flag follows every open and close.
        AppState.setSubScreenOpen(subScreenOf(currentSubScreen) != null)
    }

    val session = sessionManager.currentPerusahaan
    // With no active session, null is passed as tipeUsaha.
    val labels = ProductionLabels.get(session?.tipeUsaha)
    // Throws if no Voyager navigator is provided above this section.
    val navigator = LocalNavigator.currentOrThrow
    val openSubMenu: (String) -> Unit = { onTransaksiSelected(sessionManager, navigator, labels, currentSubScreen, it) }

    // Buka menu yang diminta dari luar section ini, bila ada.
    val menuRequest = MenuRequest.pending
    // Reading pending as the key restarts this effect whenever a new request arrives. ambil only
    // yields a menu meant for NavigationItem.Transaksi.
    LaunchedEffect(menuRequest) {
        MenuRequest.ambil(NavigationItem.Transaksi)?.let { openSubMenu(it) }
    }

    val boxModifier = Modifier.padding(top = CommonUiDimens.topPadding)

    AnimatedContent(
        targetState = subScreenOf(currentSubScreen),
        modifier = boxModifier,
        transitionSpec = { transitionFor(this) },
        label = "TransaksiNav"
    ) { subScreen ->
        TransaksiContent(sessionManager, openSubMenu, labels, currentSubScreen, subScreen)
    }
}
