package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

@Composable
private fun HomeShortcutsSection(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit,
    wide: Boolean,
    hak: HakAksesEntity,
    onShowMessage: (String, ToastLevel) -> Unit,
    isPhoneLandscape: Boolean,
    onOpenSubScreen: (String) -> Unit,
) {
    HomeShortcutGrid(sessionManager, onNavigate, wide, hak, onShowMessage, isPhoneLandscape, onOpenSubScreen)
}

@Composable
private fun HomeNotificationsSection(
    notifications: List<NotificationItem>,
    onOpenSubScreen: (String) -> Unit,
    onSyncNow: () -> Unit,
    offlineTransactions: State<List<STAND_ALONETransaction>>,
    isSyncing: State<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        HomeNotificationList(notifications, onOpenSubScreen)
        // Reading both State values here makes this section recompose whenever the pending list or
        // the syncing flag changes.
        HomeSTAND_ALONETransactions(
            items = offlineTransactions.value,
            isSyncing = isSyncing.value,
            onSyncNow = onSyncNow,
            onLihatSemua = { onOpenSubScreen("Transaksi Pending") },
        )
    }
}

@Composable
private fun HomeToastSection(
    data: SnackbarData,
    toastLevel: State<ToastLevel>,
) {
    // The toast style follows the level current at composition.
    CustomToastSnackbar(
        data,
        toastLevel.value
    )
}

// Chooses the vertical slide/fade transition from the initial and target (flag, sub-screen) states.
private fun homeSectionTransition(
    transition: AnimatedContentTransitionScope<Pair<Boolean, Any?>>,
): ContentTransform =
    when {
        // Only when neither the initial nor the target state carries a sub-screen does the flag
        // pick the direction; any change into, out of or between sub-screens takes the else
        // branch.
        transition.targetState.second == null &&
            transition.initialState.second == null -> {
            // When the flag turns true, new content rises from one full height below while the old
            // content leaves upward; false mirrors this.
            if (transition.targetState.first) {
                slideInVertically(initialOffsetY = { it }) +
                    fadeIn() togetherWith
                    slideOutVertically(targetOffsetY = { -it }) +
                    fadeOut()
            } else {
                slideInVertically(initialOffsetY = { -it }) +
                    fadeIn() togetherWith
                    slideOutVertically(targetOffsetY = { it }) +
                    fadeOut()
            }
        }
        else -> {
            // Sub-screen changes always enter from one full height above and exit upward, whatever
            // the flag.
            slideInVertically(initialOffsetY = { -it }) +
                fadeIn() togetherWith
                slideOutVertically(targetOffsetY = { -it }) +
                fadeOut()
        }
    }
