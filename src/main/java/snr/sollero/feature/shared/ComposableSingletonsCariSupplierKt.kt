package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Content slot lambda instances (cached) for reuse across recompositions.
 *
 * This object hosts single `@Composable` lambda instances referenced by [CariSupplier].
 * Each lambda provides the content of one slot (label, placeholder, icons).
 */
internal object ComposableSingletonsCariSupplierKt {
    /**
     * Label slot content: “Pencarian Supplier” rendered with
     * `MaterialTheme.typography.labelSmall`.
     */
    // Lambda 1: titleText
    internal val lambda1 = composableLambdaInstance(-1364319780, /* tracked = */ false) @Composable {
        // This key must differ from the customer object's keys, even though the label text and
        // layout match.
        Text("Pencarian Supplier", style = MaterialTheme.typography.labelSmall)
    }
    /**
     * Placeholder slot content.
     *
     * Text: “Cari nama atau kode...”.
     */
    // Lambda 2: placeholderText
    internal val lambda2 = composableLambdaInstance(-98248995, false) @Composable {
        // The placeholder repeats the customer search wording, and each copy is edited separately.
        Text(text = "Cari nama atau kode...")
    }
    /**
     * Search icon: `Icons.Default.Search`, tinted with the primary color.
     *
     * The `contentDescription` is `null` (decorative).
     */
    // Lambda 3: leadingIcon
    internal val lambda3 = composableLambdaInstance(1167821790, false) @Composable {
        // The search icon is primary-tinted and marked decorative with a null description, as in
        // the customer search.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * Add icon: `Icons.Default.AddCircle` with `contentDescription = "Tambah"`,
     * tinted with the primary color.
     */
    // Lambda 4: add_supplier
    internal val lambda4 = composableLambdaInstance(-214403487, /* tracked = */ false) @Composable {
        // The description "Tambah" is what accessibility services announce for the add-supplier
        // action.
        Icon(
            imageVector = Icons.Default.AddCircle,
            contentDescription = "Tambah",
            tint = MaterialTheme.colorScheme.primary
        )
    }
    /**
     * Clear icon: `Icons.Default.Cancel` with `contentDescription = "Clear"`.
     */
    // Lambda 5: clear_button
    internal val lambda5 = composableLambdaInstance(1684798652, /* tracked = */ false) @Composable {
        // The clear icon's description is in English while the other texts here are not, and it
        // keeps the default color.
        Icon(imageVector = Icons.Default.Cancel, contentDescription = "Clear")
    }
}
