package snr.sollero.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

fun navigate(onNavigate: (String) -> Unit, route: String) = onNavigate(route)

fun LazyGridScope.menuGridContent(
    menuItems: List<Pair<String, ImageVector>>,
    onNavigate: (String) -> Unit
) {
    // Each route is its label lowercased, so "Laporan" navigates to "laporan"; labels must match
    // route names apart from case.
    items(menuItems) { (label, icon) ->
        MenuItemContent(
            label = label,
            icon = icon,
            onClick = { navigate(onNavigate, label.lowercase()) }
        )
    }
}

@Composable
fun placeholderBody(title: String) {
    // Shown for any menu title whose feature has no screen yet.
    Text(
        text = "Fitur $title sedang dalam proses implementasi.",
        style = MaterialTheme.typography.bodyMedium
    )
}
