/*
 * Builds a search box on CustomInput, with a decorative search icon and an optional clear button.
 */
package snr.keikopos.ui2.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomInput

/** Kotak cari layar kerja: ikon cari di depan, tombol hapus ([onClear]) selama ada teks. */
@Composable
fun ErpSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    onClear: (() -> Unit)? = null,
) {
    // The clear button appears only when onClear is given and the query is not empty. It calls
    // only onClear, so the caller must reset the query itself.
    CustomInput(
        value = query,
        onValueChange = onQueryChange,
        placeholder = placeholder,
        modifier = modifier,
        leadingIcon = { Icon(Icons.Default.Search, null) },
        trailingIcon = if (onClear != null && query.isNotEmpty()) {
            { IconButton(onClick = onClear) { Icon(Icons.Default.Close, contentDescription = "Hapus cari") } }
        } else null,
    )
}
