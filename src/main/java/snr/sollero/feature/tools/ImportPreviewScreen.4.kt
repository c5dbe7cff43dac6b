package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomInput

/**
 * Edits one import row in a dialog. Save passes row.copy with the text fields trimmed and the
 * amounts parsed, so fields not shown here keep their values. Dismissing or tapping Batal calls
 * onDismiss and passes nothing to onSave.
 */
@Composable
private fun EditRowDialog(
    row: ImportRow,
    onDismiss: () -> Unit,
    onSave: (ImportRow) -> Unit
) {
    // remember has no key, so the fields keep their first values for as long as the dialog stays
    // composed, even if a different row is passed in later.
    val kodeBarang = remember { mutableStateOf(row.kodeBarang) }
    val namaBarang = remember { mutableStateOf(row.namaBarang) }
    val jenis = remember { mutableStateOf(row.jenis) }
    val satuan = remember { mutableStateOf(row.satuan) }
    // Zero or negative amounts start empty so the placeholder shows. On save an empty field
    // becomes 0.0, so an untouched negative amount is saved as 0.0.
    val hpp = remember { mutableStateOf(if (row.hpp > 0) row.hpp.toString() else "") }
    val hargaJual = remember { mutableStateOf(if (row.hargaJual > 0) row.hargaJual.toString() else "") }
    val stok = remember { mutableStateOf(if (row.stok > 0) row.stok.toString() else "") }
    // On wide desktop layouts the dialog takes 85% of the width. Otherwise it fills the width.
    val horizontalActions = CommonUiDimens.isDesktopLayoutActive() && CommonUiDimens.isWideScreen()

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit Baris") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
            ) {
                // KODE + NAMA
                if (CommonUiDimens.isDesktopLayoutActive() && CommonUiDimens.isWideScreen()) {
                    // The weights split the row 1:2, so Nama gets twice the width of Kode.
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        CustomInput(
                            value = kodeBarang.value,
                            onValueChange = { kodeBarang.value = it },
                            modifier = Modifier.weight(1f),
                            label = "Kode",
                            placeholder = "Kode barang"
                        )
                        CustomInput(
                            value = namaBarang.value,
                            onValueChange = { namaBarang.value = it },
                            modifier = Modifier.weight(2f),
                            label = "Nama",
                            placeholder = "Nama barang"
                        )
                    }
                } else {
                    // On narrow layouts Kode and Nama stack with no weights, since they sit in a
                    // Column rather than a Row.
                    CustomInput(
                        value = kodeBarang.value,
                        onValueChange = { kodeBarang.value = it },
                        label = "Kode",
                        placeholder = "Kode barang"
                    )
                    CustomInput(
                        value = namaBarang.value,
                        onValueChange = { namaBarang.value = it },
                        label = "Nama",
                        placeholder = "Nama barang"
                    )
                }

                // JENIS + SATUAN
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // Jenis and Satuan always share one row at equal weight, on every layout.
                    CustomInput(
                        value = jenis.value,
                        onValueChange = { jenis.value = it },
                        modifier = Modifier.weight(1f),
                        label = "Jenis",
                        placeholder = "Jenis barang"
                    )
                    CustomInput(
                        value = satuan.value,
                        onValueChange = { satuan.value = it },
                        modifier = Modifier.weight(1f),
                        label = "Satuan",
                        placeholder = "Satuan barang"
                    )
                }

                // HPP + HARGA
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // Keystrokes keep only digits, so '.', '-' and spaces are dropped as typed. An
                    // empty or unparsable field is saved as 0.0.
                    CustomInput(
                        value = hpp.value,
                        onValueChange = { hpp.value = (it.filter { c -> c.isDigit() }.ifEmpty { "" }) },
                        modifier = Modifier.weight(1f),
                        label = "HPP",
                        placeholder = "Harga pokok produksi"
                    )
                    CustomInput(
                        value = hargaJual.value,
                        onValueChange = { hargaJual.value = (it.filter { c -> c.isDigit() }.ifEmpty { "" }) },
                        modifier = Modifier.weight(1f),
                        label = "Harga",
                        placeholder = "Harga jual barang"
                    )
                }

                // STOK
                CustomInput(
                    value = stok.value,
                    onValueChange = { stok.value = (it.filter { c -> c.isDigit() }.ifEmpty { "" }) },
                    label = "Stok",
                    placeholder = "Jumlah stok barang"
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        row.copy(
                            kodeBarang = kodeBarang.value.trim(),
                            namaBarang = namaBarang.value.trim(),
                            jenis = jenis.value.trim(),
                            satuan = satuan.value.trim(),
                            hpp = hpp.value.toDoubleOrNull() ?: 0.0,
                            hargaJual = hargaJual.value.toDoubleOrNull() ?: 0.0,
                            stok = stok.value.toDoubleOrNull() ?: 0.0
                        )
                    )
                }
            ) { Text("Simpan") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Batal") }
        },
        modifier = Modifier.then(
            if (horizontalActions) Modifier.fillMaxWidth(0.85f)
            else Modifier.fillMaxWidth()
        )
    )
}
