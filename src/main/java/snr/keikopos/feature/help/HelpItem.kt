package snr.keikopos.feature.help

/**
 * Item bantuan detail dalam sebuah bagian.
 */
data class HelpItem(
    val title: String,
    val description: String,
    val steps: List<String> = emptyList(),
    val fields: List<Pair<String, String>> = emptyList(),
    val tips: List<String> = emptyList(),
    val notes: List<String> = emptyList(),
    val warnings: List<String> = emptyList(),
    val troubleshooting: List<String> = emptyList(),
    val shortcuts: List<String> = emptyList(),
    val related: List<String> = emptyList()
)
