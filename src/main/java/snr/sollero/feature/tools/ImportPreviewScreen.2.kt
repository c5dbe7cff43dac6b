package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.global.CommonFilterChip
import snr.sollero.global.CommonUiDimens

/**
 * This bar keeps no state of its own. The chips only show what the caller passes and report
 * changes through onOptionsChange, so a toggle sticks only once the caller stores the new options
 * and passes them back.
 */
@Composable
private fun OptionsBar(
    options: ImportOptions,
    onOptionsChange: (ImportOptions) -> Unit
) {
    Row(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each chip builds its new value from the options passed in on this composition, flipping
        // one flag and keeping the rest. A second tap before the caller recomposes therefore
        // starts from the same old options.
        CommonFilterChip(
            text = "Auto Kode",
            selected = options.autoKode,
            onClick = { onOptionsChange(options.copy(autoKode = !options.autoKode)) },
            textFontSize = 11.sp,
            leadingIcon = {
                Icon(
                    imageVector = if (options.autoKode) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
        // The icon has a null contentDescription because the chip text already labels it. Check or
        // Close shows the flag's value even when the chip is unselected.
        CommonFilterChip(
            text = "Auto Jenis",
            selected = options.autoTambahJenis,
            onClick = { onOptionsChange(options.copy(autoTambahJenis = !options.autoTambahJenis)) },
            textFontSize = 11.sp,
            leadingIcon = {
                Icon(
                    imageVector = if (options.autoTambahJenis) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
        CommonFilterChip(
            text = "Auto Gabung",
            selected = options.autoGabungVarian,
            onClick = { onOptionsChange(options.copy(autoGabungVarian = !options.autoGabungVarian)) },
            textFontSize = 11.sp,
            leadingIcon = {
                Icon(
                    imageVector = if (options.autoGabungVarian) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
        CommonFilterChip(
            text = "Auto Supplier",
            selected = options.autoTambahSupplier,
            onClick = { onOptionsChange(options.copy(autoTambahSupplier = !options.autoTambahSupplier)) },
            textFontSize = 11.sp,
            leadingIcon = {
                Icon(
                    imageVector = if (options.autoTambahSupplier) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
        CommonFilterChip(
            text = "Auto Tipe",
            selected = options.autoTambahCustomerType,
            onClick = { onOptionsChange(options.copy(autoTambahCustomerType = !options.autoTambahCustomerType)) },
            textFontSize = 11.sp,
            leadingIcon = {
                Icon(
                    imageVector = if (options.autoTambahCustomerType) Icons.Default.Check else Icons.Default.Close,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
            }
        )
    }
}
