/*
 * Binds a UserController to the shared master workspace: the grid shows the controller's filtered
 * users and search text, and the form edits the controller's form object. Every field change
 * copies that object with the one edited value and assigns it back, so the controller holds the
 * current input. Add, select, save and delete go straight to the controller's methods, and the
 * level field offers the controller's level list as choices. The extra button only calls the
 * supplied callback.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.global.ToastLevel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Ruang kerja User desktop dari [controller]; tombol "Hak Akses" membuka lembar level akses. */
@Composable
fun UserWorkspaceView(controller: UserController, modifier: Modifier = Modifier, onOpenHakAksesSheet: () -> Unit, onClose: () -> Unit) {
    // Form keys must match those read in nilai, because any key other than userId, userName and
    // password is written to level. No error text and no snackbar host are passed, and a null
    // level shows as empty.
    MasterIsianWorkspaceView(
        judul = "",
        subjudul = "",
        namaData = "User",
        items = controller.filtered,
        key = { it.id },
        columns = listOf(
            ErpGridColumn("userId", "USER ID", 1f, monospace = true, value = { it.userId }),
            ErpGridColumn("userName", "NAMA", 1.6f, value = { it.userName }),
            ErpGridColumn("level", "LEVEL", 1f, value = { it.level.orEmpty() }),
        ),
        searchText = controller.searchText,
        onSearchTextChange = { controller.searchText = it },
        selected = controller.selected,
        namaTerpilih = { it.userName },
        isian = listOf(
            IsianMaster("userId", "User ID"),
            IsianMaster("userName", "Username"),
            IsianMaster("password", "Password"),
            IsianMaster("level", "Level Akses", pilihan = controller.levels.map { it.level }),
        ),
        nilai = controller.form.let { mapOf("userId" to it.userId, "userName" to it.userName, "password" to it.password, "level" to it.level.orEmpty()) },
        onNilaiChange = { k, v ->
            val f = controller.form
            controller.form = when (k) {
                "userId" -> f.copy(userId = v)
                "userName" -> f.copy(userName = v)
                "password" -> f.copy(password = v)
                else -> f.copy(level = v)
            }
        },
        error = null,
        onAdd = controller::baru,
        onSelect = controller::pilih,
        onSave = controller::simpan,
        onConfirmDelete = controller::hapus,
        onBack = onClose,
        snackbarHostState = null,
        toastLevel = ToastLevel.Info,
        modifier = modifier,
        tambahanAksi = { ErpButton(text = "Hak Akses", onClick = onOpenHakAksesSheet) },
    )
}
