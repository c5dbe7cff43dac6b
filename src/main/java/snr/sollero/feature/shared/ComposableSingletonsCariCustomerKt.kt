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
 * This object hosts single `@Composable` lambda instances referenced by [CariCustomer].
 * Each lambda provides the content of one slot (label, placeholder, icons).
 */
internal object ComposableSingletonsCariCustomerKt {
    /**
     * Label slot content: “Pencarian Customer” rendered with
     * `MaterialTheme.typography.labelSmall`.
     */
    // Lambda 1: titleText
    internal val lambda1 = composableLambdaInstance(-1945241316, /* tracked = */ false) @Composable {
        // The first argument is this instance's key and must stay distinct from the other keys
        // here. Untracked is valid only because the lambda captures no state.
        Text("Pencarian Customer", style = MaterialTheme.typography.labelSmall)
    }
    /**
     * Placeholder slot content.
     *
     * Text: “Cari nama atau kode...”.
     */
    // Lambda 2: placeholderText
    internal val lambda2 = composableLambdaInstance(-679170531, false) @Composable {
        // The same placeholder text appears in the supplier search, so editing one leaves the
        // other unchanged.
        Text(text = "Cari nama atau kode...")
    }
    /**
     * Search icon: `Icons.Default.Search`, tinted with the primary color.
     *
     * The `contentDescription` is `null` (decorative).
     */
    // Lambda 3: leadingIcon
    internal val lambda3 = composableLambdaInstance(586900254, false) @Composable {
        // The null description leaves this icon out of accessibility, since the label and
        // placeholder already describe the field.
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
    // Lambda 4: add_customer
    internal val lambda4 = composableLambdaInstance(-795325023, /* tracked = */ false) @Composable {
        // This icon has a spoken description because it can stand alone as the only hint for the
        // add action.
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
    internal val lambda5 = composableLambdaInstance(1103877116, /* tracked = */ false) @Composable {
        // The clear icon takes the default content color, unlike the primary-tinted icons in this
        // object.
        Icon(imageVector = Icons.Default.Cancel, contentDescription = "Clear")
    }
}
