/*
 * Reads rows from a SQL Server database through the jTDS JDBC driver and returns each row as a map
 * keyed by column label. `connect` must run before `query`. It checks that the driver is available
 * in three steps, opens the connection and stores it in the single `conn` field. `query` reuses
 * that field, and `close` releases it. `testConnection` wraps `connect` with a `DB_NAME()` probe
 * and returns a readable status string instead of throwing, with `formatConnectionError` expanding
 * the exception chain. `getValue` converts each column by its SQL type name and keeps SQL NULL as
 * null.
 */
package snr.keikopos.import_data

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.SQLException
import snr.keikopos.shared.repository.AppErrorLog

// ============================================================================
// SQL SERVER READER
// ============================================================================

class SqlServerReader(private val config: SqlServerConfig) : AutoCloseable {

    /**
     * Shared by `query` and `testConnection`; null until `connect` succeeds, and set back to null
     * by `close` or by a failed connection attempt.
     */
    private var conn: Connection? = null

    private fun getJdbcUrl(): String {
        // JTDS URL format: jdbc:jtds:sqlserver://host:port/dbName
        return "jdbc:jtds:sqlserver://${config.host}:${config.port}/${config.database};" +
               "loginTimeout=10;appName=SolleRoImport;ssl=off"
    }

    /**
     * Throws `SQLException` either when no jTDS driver is found or when the server rejects the
     * login; in the second case the rethrown exception keeps the original SQLState, error code and
     * cause.
     */
    fun connect() {
        println("[Salesoft Import] Loading jTDS JDBC driver...")
        var driverLoaded = false

        // Method 1: Class.forName
        try {
            // Loading the driver class runs its static initializer, which registers it with
            // `DriverManager`.
            Class.forName("net.sourceforge.jtds.jdbc.Driver")
            driverLoaded = true
            println("[Salesoft Import] jTDS driver loaded via Class.forName")
        } catch (e: ClassNotFoundException) {
            println("[Salesoft Import] Class.forName failed: ${e.message}")
            AppErrorLog.lapor("IMPORT", "connect", "[Salesoft Import] Class.forName failed: ${e.message}", e::class.simpleName)
        }

        // Method 2: DriverManager.getDriver fallback
        if (!driverLoaded) {
            try {
                // `getDriver` only asks registered drivers whether they accept the URL prefix and
                // opens no connection, so the dummy host is never contacted; it throws
                // `SQLException` when none accepts it.
                DriverManager.getDriver("jdbc:jtds:sqlserver://dummy")
                driverLoaded = true
                println("[Salesoft Import] jTDS driver found via DriverManager SPI")
            } catch (e: SQLException) {
                println("[Salesoft Import] Driver not registered via SPI either")
            }
        }

        // Method 3: Periksa semua driver yang terdaftar
        if (!driverLoaded) {
            // The message lists the registered drivers with their class loaders, along with this
            // class's loader and code source, so a classpath problem can be traced from the log.
            val drivers = DriverManager.getDrivers()
            val driverNames = buildString {
                append("None")
                val list = drivers.toList()
                list.forEach { d -> append("\n  - ${d.javaClass.name} (${d.javaClass.classLoader})") }
            }
            val classLoader = Thread.currentThread().contextClassLoader
            val msg = buildString {
                append("Driver JDBC jTDS (net.sourceforge.jtds.jdbc.Driver) tidak ditemukan.\n\n")
                append("Penyebab: file jtds-1.3.1.jar tidak ada di classpath aplikasi.\n\n")
                append("Solusi:\n")
                append("1. Rebuild aplikasi: gradlew :composeApp:createDistributable\n")
                append("2. Pastikan jtds-1.3.1.jar ada di folder app/ bersama JAR lainnya\n")
                append("3. Restart aplikasi\n\n")
                append("Diagnostics:\n")
                append("ClassLoader: ${this::class.java.classLoader}\n")
                append("Context CL: ${classLoader}\n")
                append("App JAR: ${this::class.java.protectionDomain?.codeSource?.location ?: "unknown"}\n")
                append("Registered drivers: $driverNames")
            }
            println("[Salesoft Import] FATAL: $msg")
            throw SQLException(msg)
        }

        println("[Salesoft Import] jTDS URL: ${getJdbcUrl()}")

        val logMsg = "[Salesoft Import] Connecting to ${config.host}:${config.port}/${config.database} as ${config.username}..."
        println(logMsg)
        try {
            conn = DriverManager.getConnection(
                getJdbcUrl(),
                config.username,
                config.password
            )
            println("[Salesoft Import] Connection established!")
        } catch (e: SQLException) {
            // Joins the top message with the messages of `nextException` (or the cause when there
            // is none) and every cause after it, separated by a literal backslash-n sequence.
            val detail = buildString {
                append(e.message ?: "SQL Server menolak koneksi")
                val nextException = e.nextException ?: e.cause
                var current: Throwable? = nextException
                while (current != null) {
                    append("\\n")
                    append(current.message ?: current::class.simpleName)
                    current = current.cause
                }
            }
            // Leaves `conn` null after a failure, so `query` reports "Not connected" rather than
            // using a stale connection.
            conn = null
            throw SQLException(detail, e.sqlState, e.errorCode).apply {
                initCause(e)
            }
        }
    }

    /**
     * Buffers the whole result in memory, one map per row in result order; because rows are keyed
     * by label, two columns with the same label keep only the later value.
     */
    fun query(sql: String): List<Map<String, Any?>> {
        val c = conn ?: throw IllegalStateException("Not connected. Call connect() first.")
        println("[Salesoft Import] Executing query...")
        val stmt = c.createStatement()
        try {
        val rs = stmt.executeQuery(sql)
        val meta = rs.metaData
        val colCount = meta.columnCount
        // JDBC columns are 1-based while `colNames` is 0-based, hence `i - 1` below.
        val colNames = (1..colCount).map { meta.getColumnLabel(it) }
        val rows = mutableListOf<Map<String, Any?>>()
        while (rs.next()) {
            val row = mutableMapOf<String, Any?>()
            for (i in 1..colCount) {
                row[colNames[i - 1]] = getValue(rs, i)
            }
            rows.add(row)
        }
        // The statement and result set are closed here after a successful read; if executeQuery or
        // a row read throws, the finally block closes the statement, which also closes its result set.
        rs.close()
        stmt.close()
        println("[Salesoft Import] Query returned ${rows.size} rows")
        return rows
        } finally {
            stmt.close()
        }
    }

    /**
     * Never throws: it returns "OK …" or "Gagal:" plus the formatted error. On success the
     * connection stays open for later queries, so the caller still owns `close`.
     */
    fun testConnection(): String? {
        return try {
            println("[Salesoft Import] ===== TEST CONNECTION =====")
            connect()
            val c = conn ?: return "Koneksi gagal: driver tidak terload"
            val stmt = c.createStatement()
            // `DB_NAME()` returns the current database, confirming that the login reached the
            // configured one.
            val rs = stmt.executeQuery("SELECT DB_NAME() AS db")
            val dbName = if (rs.next()) rs.getString("db") else "unknown"
            rs.close()
            stmt.close()
            println("[Salesoft Import] ===== CONNECTED to $dbName =====")
            "OK — Terhubung ke ${config.host}/$dbName"
        } catch (e: Throwable) {
            println("[Salesoft Import] CONNECTION FAILED: ${e::class.qualifiedName}: ${e.message}")
            e.printStackTrace(System.out)
            "Gagal:\n${formatConnectionError(e)}"
        }
    }

    /**
     * Errors from closing are swallowed and `conn` is cleared, so repeated calls or a `use` block
     * end quietly.
     */
    override fun close() {
        println("[Salesoft Import] Closing connection...")
        try { conn?.close() } catch (_: Exception) {}
        conn = null
    }

    /**
     * Walks the cause chain and, for each `SQLException`, its `nextException` chain, adding one
     * line per throwable with its class name, trimmed message and, for SQL errors, SQLState and
     * error code; the outermost error's stack trace is appended last.
     */
    private fun formatConnectionError(error: Throwable): String {
        val details = mutableListOf<String>()
        val visited = linkedSetOf<Throwable>()
        var current: Throwable? = error

        // `visited` stops the loop when a cause or next exception points back to one already
        // listed, and skips an exception that appears in both chains.
        while (current != null && visited.add(current)) {
            val className = current::class.qualifiedName ?: current::class.simpleName ?: "UnknownException"
            val message = current.message?.trim()?.ifBlank { "(message kosong)" } ?: "(message kosong)"
            val suffix = when (current) {
                is SQLException -> " | SQLState=${current.sqlState ?: "-"} | ErrorCode=${current.errorCode}"
                else -> ""
            }
            details.add("$className: $message$suffix")
            if (current is SQLException) {
                var next = current.nextException
                while (next != null && visited.add(next)) {
                    val nextName = next::class.qualifiedName ?: next::class.simpleName ?: "SQLException"
                    val nextMessage = next.message?.trim()?.ifBlank { "(message kosong)" } ?: "(message kosong)"
                    details.add(
                        "$nextName: $nextMessage | SQLState=${next.sqlState ?: "-"} | ErrorCode=${next.errorCode}"
                    )
                    next = next.nextException
                }
            }
            current = current.cause
        }

        val stackTrace = java.io.StringWriter().also { writer ->
            error.printStackTrace(java.io.PrintWriter(writer))
        }.toString().trim()
        details.add("StackTrace:\\n$stackTrace")

        return details.joinToString("\\n")
    }

    /**
     * For an INT column holding SQL NULL, `getInt` returns 0 and `wasNull` is true, so null is
     * returned instead of 0; DECIMAL and MONEY come back as Double, and unlisted types such as
     * VARCHAR or DATETIME come back as String.
     */
    private fun getValue(rs: ResultSet, i: Int): Any? {
        val meta = rs.metaData
        // The driver-reported type name is upper-cased so the match below does not depend on its
        // case.
        val colType = meta.getColumnTypeName(i).uppercase()
        return when (colType) {
            "INT", "TINYINT", "SMALLINT" -> rs.getInt(i).let { if (rs.wasNull()) null else it }
            "BIGINT" -> rs.getLong(i).let { if (rs.wasNull()) null else it }
            "DECIMAL", "NUMERIC", "FLOAT", "REAL", "MONEY", "SMALLMONEY" -> rs.getDouble(i).let { if (rs.wasNull()) null else it }
            "BIT" -> rs.getBoolean(i).let { if (rs.wasNull()) null else it }
            else -> rs.getString(i)
        }
    }
}
