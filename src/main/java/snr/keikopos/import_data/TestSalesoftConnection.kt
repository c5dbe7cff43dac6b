/*
 * Tests a SQL Server connection. A thin wrapper calls SqlServerReader.testConnection. The suspend
 * overload validates the form fields, builds a config and reader, and tests the connection on
 * Dispatchers.IO. On success it publishes the reader and sets the connected flag for the import
 * step. A reader whose test fails or throws is closed, and isConnecting is reset in finally on
 * every path, early returns included.
 */
package snr.keikopos.import_data

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Menguji koneksi ke SQL Server lewat [SqlServerReader]. */
internal fun testSalesoftConnection(r: SqlServerReader): String? = r.testConnection()

internal suspend fun testSalesoftConnection(
    isConnecting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    statusMsg: MutableState<String>,
    host: MutableState<String>,
    database: MutableState<String>,
    username: MutableState<String>,
    port: MutableState<String>,
    password: MutableState<String>,
    reader: MutableState<SqlServerReader?>,
    connected: MutableState<Boolean>,
) {
    isConnecting.value = true
    errorMsg.value = null
    statusMsg.value = "Menghubungkan..."
    // The reader is declared outside try so the catch block can close one that was created before
    // an exception.
    var testReader: SqlServerReader? = null

    try {
        val cleanHost = host.value.trim()
        val cleanDatabase = database.value.trim()
        val cleanUsername = username.value.trim()
        // A non-numeric port becomes null and is rejected below together with out-of-range values.
        // For example, " 1433 " passes, while "0", "70000" or "abc" fail.
        val cleanPort = port.value.trim().toIntOrNull()

        if (cleanHost.isBlank() || cleanDatabase.isBlank() || cleanUsername.isBlank()) {
            errorMsg.value = "Host, database, dan username wajib diisi."
            statusMsg.value = ""
            // Returning inside try still runs finally, which clears isConnecting.
            return
        }
        if (cleanPort == null || cleanPort !in 1..65_535) {
            errorMsg.value = "Port harus berupa angka antara 1 sampai 65535."
            statusMsg.value = ""
            return
        }

        // The password is passed untrimmed, unlike the other fields.
        val cfg = SqlServerConfig(
            host = cleanHost,
            port = cleanPort,
            database = cleanDatabase,
            username = cleanUsername,
            password = password.value,
        )
        val r = SqlServerReader(cfg)
        testReader = r
        // Only a message starting with "OK" counts as success. A null message or any other text is
        // treated as failure, with null shown as "Gagal terkoneksi".
        val msg = withContext(Dispatchers.IO) { r.testConnection() }
        // A successful test keeps the reader open for the import step.
        if (msg?.startsWith("OK") == true) {
            reader.value = r
            connected.value = true
            statusMsg.value = msg
        } else {
            // The failed reader is closed and never stored in reader.value.
            r.close()
            errorMsg.value = msg ?: "Gagal terkoneksi"
            statusMsg.value = ""
        }
    } catch (t: Throwable) {
        println("[Salesoft Import] UI connection test failed: ${t.message}")
        t.printStackTrace(System.out)
        // The safe call covers exceptions thrown before the reader was created, when testReader is
        // still null.
        testReader?.close()
        errorMsg.value = "Gagal:\n${formatUiException(t)}"
        statusMsg.value = ""
    } finally {
        isConnecting.value = false
    }
}
