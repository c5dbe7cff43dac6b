/*
 * Gives the master list rows short names for the outlined edit and delete Material icons, which
 * are read through getters.
 */
package snr.keikopos.feature.master

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.ui.graphics.vector.ImageVector

/** Ikon aksi baris daftar master (garis tipis). */
object KeikopHugeIcons {
    val Edit: ImageVector get() = Icons.Outlined.Edit
    val Hapus: ImageVector get() = Icons.Outlined.Delete
}
