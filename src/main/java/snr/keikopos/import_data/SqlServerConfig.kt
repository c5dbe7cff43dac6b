package snr.keikopos.import_data

// ============================================================================
// SQL SERVER CONFIG
// ============================================================================

data class SqlServerConfig(
    val host: String,
    val port: Int = 1433,
    val database: String,
    val username: String,
    val password: String
)
