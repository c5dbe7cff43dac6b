/*
 * Shows a confirmation dialog that previews a unit import before it runs: header fields, item
 * details and a table of units. Confirming hands the same data to onImport, and dismissing calls
 * onDismiss. A remembered set of duplicate barcodes starts empty and is filled by
 * findDuplicateBarcodes inside a LaunchedEffect keyed on data.units. That set drives both the
 * warning text and the row highlighting in UnitTable. Blank text shows as "-", and formatCurrency
 * and formatQty drop the decimals for whole numbers.
 */
package snr.keikopos.feature.transaksi.pembelian.unit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.theme.isianTegas

@Composable
fun UnitImportPreview(
    data: UnitImportData,
    onImport: (UnitImportData) -> Unit,
    onDismiss: () -> Unit
) {
    // Confirm passes back the exact object this dialog received, because nothing here edits the
    // data.
    CustomDialog(
        title = "Preview Import Unit",
        onConfirm = { onImport(data) },
        onDismiss = onDismiss,
        confirmText = "Import",
        dismissText = "Batal",
        buttonCount = 2,
        type = DialogType.INFO,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Header info
                SectionTitle("Informasi Header")
                InfoRow("No.DO", data.noDo)
                InfoRow("Supplier", data.supplier)
                InfoRow("Keterangan", data.keterangan)

                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

                // Barang info
                SectionTitle("Detail Barang")
                InfoRow("Kode Barang", data.kodeBarang)
                InfoRow("Nama Barang", data.namaBarang)
                // Harga and diskon are non-null Doubles at header level, so they always go through
                // formatCurrency, unlike the nullable per-unit price in the table.
                InfoRow("Harga", formatCurrency(data.harga))
                InfoRow("Diskon", formatCurrency(data.diskon))
                InfoRow("Kode Produksi", data.kodeProduksi)

                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

                // Unit table
                SectionTitle("Unit (${data.units.size} item)")
                // An empty list shows only the message, so no duplicate check is launched and no
                // state is created for it.
                if (data.units.isEmpty()) {
                    Text(
                        text = "Tidak ada data unit",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // The remember has no key, so the set survives recompositions and is only
                    // replaced when the effect writes a new value. Because it lives inside this
                    // else branch, it is dropped if the list becomes empty.
                    val duplicateBarcodes = remember { mutableStateOf<Set<String>>(emptySet()) }

                    // Collects barcodes already in the database and those repeated in the file
                    LaunchedEffect(data.units) { findDuplicateBarcodes(data, duplicateBarcodes) }

                    // The warning and the list appear only when at least one such code was found.
                    if (duplicateBarcodes.value.isNotEmpty()) {
                        // The count is the size of a Set, so a barcode that appears several times
                        // is counted once.
                        Text(
                            "⚠ ${duplicateBarcodes.value.size} barcode sudah ada di database / kembar di file — akan dilewati:",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            duplicateBarcodes.value.joinToString(", "),
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 11.sp
                        )
                    }
                    // Until the effect writes its result, the set is empty and no row is
                    // highlighted.
                    UnitTable(data.units, duplicateBarcodes.value)
                }
            }
        }
    )
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold
    )
}

@Composable
private fun InfoRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 120.dp label width keeps all values starting at the same horizontal position
        // across rows.
        Text(
            text = label,
            modifier = Modifier.width(120.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        // ifBlank also catches whitespace-only values, so "  " shows as "-".
        Text(
            text = value.ifBlank { "-" },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp
        )
    }
}

@Composable
private fun UnitTable(units: List<ImportUnit>, duplicateBarcodes: Set<String> = emptySet()) {
    // The styles and border colour are read once per composition and shared by every header and
    // body cell.
    val headerStyle = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val cellStyle = MaterialTheme.typography.bodySmall
    val borderColor = MaterialTheme.colorScheme.outlineVariant

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, borderColor, RoundedCornerShape(4.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The weights sum to 5.0, so Barcode gets 1.5/5 = 30% of the row width. Body cells
            // reuse the same weights so the columns line up.
            Text("No", modifier = Modifier.weight(0.5f), style = headerStyle)
            Text("Barcode", modifier = Modifier.weight(1.5f), style = headerStyle)
            Text("Nama Unit", modifier = Modifier.weight(1.2f), style = headerStyle)
            Text("Qty", modifier = Modifier.weight(0.8f), style = headerStyle)
            Text("Harga", modifier = Modifier.weight(1.0f), style = headerStyle)
        }

        // Unit rows
        units.forEachIndexed { index, unit ->
            val isDupe = duplicateBarcodes.contains(unit.barcode)
            val baseModifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp)
            // Duplicates are checked first, so a duplicate on an even index gets the error colour
            // instead of the stripe. Even indexes are the 1st, 3rd, 5th rows as numbered on
            // screen.
            val bgModifier = when {
                isDupe -> Modifier.background(
                    isianTegas(MaterialTheme.colorScheme.errorContainer)
                )

                index % 2 == 0 -> Modifier.background(
                    MaterialTheme.colorScheme.surface.copy(alpha = 0.5f)
                )

                else -> Modifier
            }
            // The background comes after the padding in the chain, so only the area inside the
            // 8.dp/4.dp padding is tinted.
            val modifier = baseModifier.then(bgModifier)

            Row(
                modifier = modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Numbering is 1-based: index 0 shows "1".
                Text((index + 1).toString(), modifier = Modifier.weight(0.5f), style = cellStyle)
                Text(unit.barcode, modifier = Modifier.weight(1.5f), style = cellStyle)
                Text(
                    unit.namaUnit.ifBlank { "-" },
                    modifier = Modifier.weight(1.2f),
                    style = cellStyle
                )
                Text(formatQty(unit.qty), modifier = Modifier.weight(0.8f), style = cellStyle)
                // A unit without a price shows "-" rather than "Rp 0".
                Text(
                    unit.harga?.let { formatCurrency(it) } ?: "-",
                    modifier = Modifier.weight(1.0f),
                    style = cellStyle
                )
            }
        }
    }
}

private fun formatCurrency(value: Double): String {
    // A value equal to its truncated Long counts as whole: 15000.0 gives "Rp 15000" with no
    // grouping. 15000.5 goes through "%,.2f", giving "Rp 15,000.50" in an English default locale,
    // since the separators follow the device locale.
    return if (value == value.toLong().toDouble()) {
        "Rp ${value.toLong()}"
    } else {
        "Rp ${"%,.2f".format(value)}"
    }
}

private fun formatQty(value: Double): String {
    // 3.0 prints as "3", while 2.5 falls through to Double.toString and prints "2.5".
    return if (value == value.toLong().toDouble()) {
        value.toLong().toString()
    } else {
        value.toString()
    }
}
