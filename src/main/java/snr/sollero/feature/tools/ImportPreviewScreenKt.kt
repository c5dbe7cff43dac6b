package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.global.BadgeBox
import snr.sollero.global.CustomIconButton
import snr.sollero.global.CustomInput
import snr.sollero.theme.NeonAqua
import snr.sollero.theme.garisLembut
import snr.sollero.theme.isianTegas

// Body of a group card: header row with badges and actions, detail badges,
// and the variant name input and variant list when the group is merged.
@Composable
private fun GroupCardContent(
    group: ImportGroup, onEditRow: (ImportRow) -> Unit, onToggleMerge: (ImportGroup) -> Unit,
    onDeleteRow: (ImportRow) -> Unit, generatedKode: String,
    onVarianNameChange: (ImportGroup, String) -> Unit
) {
    Column(
        modifier = Modifier.padding(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Group ${group.id}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.outline
                )
                // The parent name falls back to nama when namaInduk is blank, so the header never
                // shows an empty title.
                val namaInduk = group.barangInduk.namaInduk.ifBlank { group.barangInduk.nama }
                Text(
                    namaInduk,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // A non-null existingKode marks a parent that matches an existing item and shows
                // that code. Null means the row would be created as new.
                if (group.barangInduk.existingKode != null) {
                    BadgeBox(
                        "ADA: ${group.barangInduk.existingKode}",
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 9.sp
                    )
                } else {
                    BadgeBox(
                        "BARU",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 9.sp
                    )
                }
                if (group.barangInduk.jenis.isNotBlank()) {
                    BadgeBox(
                        group.barangInduk.jenis,
                        color = MaterialTheme.colorScheme.outline,
                        fontSize = 9.sp
                    )
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                CustomIconButton(imageVector = Icons.Default.Edit, onClick = { onEditRow(group.barangInduk) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, text = "Edit")
                // The merge toggle appears only when there are variants to merge. Its icon and
                // label name the action a tap performs: a merged group offers "Pisahkan" with
                // LinkOff, an unmerged one offers "Gabung".
                if (group.varian.isNotEmpty()) {
                    val icon = if (group.isMerged) {
                        Icons.Default.LinkOff
                    } else {
                        Icons.Default.Link
                    }
                    CustomIconButton(imageVector = icon, onClick = { onToggleMerge(group) }, contentDescription = if (group.isMerged) "Pisahkan" else "Gabung", tint = if (group.isMerged) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, text = if (group.isMerged) "Pisahkan" else "Gabung")
                }
                CustomIconButton(imageVector = Icons.Default.Delete, onClick = { onDeleteRow(group.barangInduk) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 38.dp, padding = 4.dp, text = "Hapus")
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // toLong() drops any fractional part, so a stock of 2.7 is shown as 2.
            BadgeBox(
                "${group.barangInduk.stok.toLong()} ${group.barangInduk.satuan}",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                fontSize = 10.sp
            )
            // Cost and price badges are hidden when the value is zero or negative, so an unset
            // amount shows no badge rather than "0".
            if (group.barangInduk.hpp > 0) {
                BadgeBox(
                    "HPP: ${formatThousandSeparator(group.barangInduk.hpp)}",
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 10.sp
                )
            }
            if (group.barangInduk.harga > 0) {
                BadgeBox(
                    "Hrg: ${formatThousandSeparator(group.barangInduk.harga)}",
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 10.sp
                )
            }
            // supplier may be null. Null and blank values both hide the badge.
            if (!group.barangInduk.supplier.isNullOrBlank()) {
                BadgeBox(
                    "Sup: ${group.barangInduk.supplier}",
                    color = NeonAqua,
                    fontSize = 10.sp
                )
            }
            // The code badge is shown only when a code has been generated for this group.
            if (generatedKode.isNotBlank()) {
                BadgeBox(
                    "Kode: $generatedKode",
                    color = MaterialTheme.colorScheme.primary.isianTegas(),
                    fontWeight = FontWeight.Bold,
                    fontSize = 9.sp
                )
            }
        }
        // The variant name input appears only when the group has variants and is merged, so the
        // same toggle that shows this row also hides it again.
        if (group.varian.isNotEmpty() && group.isMerged) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Nama Varian:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface)
                Box(modifier = Modifier.width(120.dp)) {
                    // The field shows group.varianName and only reports edits, so the typed text
                    // appears only once the caller stores it back into the group.
                    CustomInput(
                        value = group.varianName,
                        onValueChange = { onVarianNameChange(group, it) },
                        placeholder = "",
                        fontSize = 12,
                        singleLine = true
                    )
                }
            }
        }
        // This repeats the condition above, so the variant list and the name input always appear
        // and disappear together. Unmerged variants are not listed in this card.
        if (group.varian.isNotEmpty() && group.isMerged) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outline.garisLembut()
            )
            Text(
                "${group.varian.size} varian:",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
            // Each variant row passes the variant itself to the edit and delete callbacks, while
            // the header buttons act on barangInduk.
            group.varian.forEach { v ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label prefers the variant's tipe and falls back to its full nama
                        // when tipe is blank. weight(1f) lets long names take the space left
                        // beside the stock badge.
                        Text(
                            "• ${v.tipe.ifBlank { v.nama }}",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f)
                        )
                        BadgeBox(
                            "${v.stok.toLong()} ${v.satuan}",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 9.sp
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                        CustomIconButton(imageVector = Icons.Default.Edit, onClick = { onEditRow(v) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 20.dp, padding = 3.dp, text = "Edit")
                        CustomIconButton(imageVector = Icons.Default.Close, onClick = { onDeleteRow(v) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 20.dp, padding = 3.dp, text = "Hapus")
                    }
                }
            }
        }
    }
}
