/*
 * Renders one row of a lazy list of JurnalChecker issues as a full-width clickable card. The row
 * takes its issue from items by index and works out whether it is a balance issue. It picks the
 * card colour from the active layout and hands both to CekJurnalIssueContent. A click runs a
 * CekJurnalDetailAction built from the issue, the coroutine scope, the database, the snackbar host
 * and the shared state holders. Any detail view is reached through those states, not through a
 * return value.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.JurnalChecker
import snr.keikopos.ui2.theme.ErpColorPalette

data class CekJurnalIssueItem(
    private val items: List<JurnalChecker.JurnalIssue>,
    private val scope: CoroutineScope,
    private val db: KeikoDatabase,
    private val erp: ErpColorPalette,
    private val snackbarHostState: SnackbarHostState,
    private val allAkunKodesState: MutableState<List<String>>,
    private val detailHeadState: MutableState<JurnalHeadEntity?>,
    private val detailDetailsState: MutableState<List<JurnalDetailEntity>>,
    private val showDetailState: MutableState<Boolean>,
    private val toastLevelState: MutableState<ToastLevel?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, otherwise the list lookup throws IndexOutOfBoundsException.
        val issue = items[index]
        // Only an exact "NOT_BALANCE" match counts; any other issueType, including a differently
        // cased one, gives false.
        val isBalanceIssue = issue.issueType == "NOT_BALANCE"
        // Desktop layout uses the ERP palette surface, other layouts use the Material theme
        // surface.
        val bg = if (CommonUiDimens.isDesktopLayoutActive()) {
            erp.bgSurface
        } else {
            MaterialTheme.colorScheme.surface
        }

        CommonSurfaceCard(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(scope, db, issue) {
                        CekJurnalDetailAction(
                            issue = issue,
                            scope = scope,
                            db = db,
                            snackbarHostState = snackbarHostState,
                            allAkunKodesState = allAkunKodesState,
                            detailHeadState = detailHeadState,
                            detailDetailsState = detailDetailsState,
                            showDetailState = showDetailState,
                            toastLevelState = toastLevelState
                        )
                    }
                ),
            containerColor = bg,
            content = {
                CekJurnalIssueContent(
                    issue = issue,
                    isBalanceIssue = isBalanceIssue
                )()
            }
        )
    }
}
