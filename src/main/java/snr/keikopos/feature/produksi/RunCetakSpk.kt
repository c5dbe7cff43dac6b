/*
 * Prints the note for one production order. It loads the note data by order number, puts the
 * footer text into catatan, and sends it to the printer with the chosen document. Only a
 * successful print closes the dialog and clears the selected item. Every outcome ends in a
 * snackbar with a matching toast level.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.DokumenTitip
import snr.keikopos.hardware.NotaTitipPrinter
import snr.keikopos.hardware.loadNotaTitipData

suspend fun runCetakSpk(
    cetakSpk: ProductionOrderEntity,
    snackbarHostState: SnackbarHostState,
    notaPrinter: NotaTitipPrinter,
    dokumen: DokumenTitip,
    footerDokumen: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    showCetakDialog: MutableState<Boolean>,
    cetakItem: MutableState<ProductionOrderEntity?>
) {
    try {
        val data = loadNotaTitipData(cetakSpk.noSpk)
            ?.copy(catatan = footerDokumen.value)
        // A missing result and a result with no rows are both treated as nothing to print, so the
        // printer is not called.
        if (data == null || data.rows.isEmpty()) {
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Tidak ada bahan/roll untuk dicetak")
            return
        }
        val sukses = notaPrinter.print(data, dokumen)
        if (sukses) {
            showCetakDialog.value = false
            cetakItem.value = null
            toastLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar("${dokumen.judul} dikirim ke printer")
        } else {
            // A false return from print keeps the dialog open so the user can choose a printer and
            // retry.
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Printer belum dipilih — pilih printer di layar Cetak ini (atau isi Printer Struk di Pengaturan > Alat Kasir)")
        }
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error cetak: ${e.message}")
    }
}
