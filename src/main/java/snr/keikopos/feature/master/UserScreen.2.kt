package snr.keikopos.feature.master

import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.models.UsersModel

// Column definitions for the user grid.
private fun kolomUser(): List<DataGridColumn> = listOf(
    DataGridColumn("userId", "User Id", 1.0f, tipe = DataGridTipe.TEKS),
    DataGridColumn("userName", "Username", 1.6f, tipe = DataGridTipe.TEKS),
    DataGridColumn("level", "Level", 1.0f, tipe = DataGridTipe.TEKS)
)

/**
 * Keys must match those in kolomUser; a null level and any unknown key both show as an empty cell
 * rather than failing.
 */
private fun nilaiUser(item: UsersModel, key: String): DataGridNilai = when (key) {
    "userId"   -> DataGridNilai(item.userId)
    "userName" -> DataGridNilai(item.userName)
    "level"    -> DataGridNilai(item.level ?: "")
    else       -> DataGridNilai("")
}
