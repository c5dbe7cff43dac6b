package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Container of content slot lambda instances (cached) for reuse across recompositions.
 *
 * These extracted `@Composable` lambdas provide stable instances for specific slots
 * used by the [CariMopulPrice] component.
 */
internal object ComposableSingletonsCariMopulPriceKt {
    /**
     * Placeholder slot content.
     *
     * Text: “Ketik Operator, Kode, Nominal, Tipe, atau Harga...”.
     */
    // Lambda 1: placeholderText
    internal val lambda1 = composableLambdaInstance(-337196671, false) @Composable {
        // The placeholder lists every field the price search matches against, so it should follow
        // any change to that matching.
        Text(text = "Ketik Operator, Kode, Nominal, Tipe, atau Harga...")
    }
    /**
     * Search icon: `Icons.Default.Search`.
     *
     * The `contentDescription` is `null` (decorative).
     */
    // Lambda 2: leadingIcon
    internal val lambda2 = composableLambdaInstance(-327426110, /* tracked = */ false) @Composable {
        // The search icon here is untinted, unlike the customer and supplier searches, and has no
        // description because it is decorative.
        Icon(imageVector = Icons.Default.Search, contentDescription = null)
    }
}
