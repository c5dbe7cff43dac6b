/*
 * Reads source connection settings, connects a SQL Server reader, and has DataImporter reconcile
 * supplier/customer balances into the target database. It then reads the stored balances and date
 * back through SaldoAwalPihak from SettingToko and prints a summary. The reader must be connected
 * before the importer runs, and it is closed in the finally block even if reconciliation throws.
 */
package snr.keikopos.import_data

import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.getDatabaseBuilder
import snr.keikopos.shared.saldo.SaldoAwalPihak

/**
 * Menyelaraskan saldo hutang/piutang supplier/customer dari SQL Server, lalu menampilkan
 * titik tolak saldo awal dan saldo terkunci yang tersimpan di SettingToko.
 *
 * Kredensial diambil dari ~/.sollero/import-source.properties; host, port, user dan nama
 * database bisa ditimpa lewat --host, --port, --user dan --db. --db-path memilih file DB
 * target (bawaan = ~/.sollero/sollero.db).
 */
fun main(args: Array<String>) = runBlocking {
    // Each setting takes a command-line argument first, then the properties file, then a default;
    // the password comes only from the file.
    val host = arg(args, "--host") ?: properti("host") ?: "localhost"
    // A non-numeric value such as "--port abc" gives null from toIntOrNull and falls back to 1433.
    val port = (arg(args, "--port") ?: properti("port") ?: "1433").toIntOrNull() ?: 1433
    val user = arg(args, "--user") ?: properti("username")
        ?: throw IllegalStateException("Username sumber tidak ditemukan. Isi ~/.sollero/import-source.properties atau pakai --user.")
    val pass = properti("password")
        ?: throw IllegalStateException("Password sumber tidak ditemukan di ~/.sollero/import-source.properties.")
    val dbSumber = arg(args, "--db") ?: "Salesoft"
    val dbPath = arg(args, "--db-path") // null -> DB bawaan aplikasi (sollero.db)

    println("=== Selaraskan saldo hutang/piutang + tulis titik tolak saldo awal ===")
    println("sumber   : $dbSumber @ $host:$port (user $user)")
    println("db target: ${dbPath ?: "(bawaan) ${System.getProperty("user.home")}/.sollero/sollero.db"}")
    println()

    // With --db-path a separate database is built for that file; otherwise the shared
    // DatabaseHelper.database is used.
    val db = if (dbPath != null) getDatabaseBuilder(dbPath).build() else DatabaseHelper.database

    val reader = SqlServerReader(SqlServerConfig(host, port, dbSumber, user, pass))
    print("  menyambung ke $dbSumber... ")
    reader.connect()
    println("tersambung")
    println()

    try {
        val importer = DataImporter(db)
        // The callback prints each progress step, and the returned count is reported as master
        // rows reconciled.
        val jumlah = importer.selaraskanSaldoSupplierCustomer(reader) { println("  ${it.step}") }

        val dao = db.settingTokoDao()
        val saldo = SaldoAwalPihak.muatSaldo(dao)
        val tanggal = SaldoAwalPihak.muatTanggal(dao)

        println()
        println("=== Hasil ===")
        println("baris master diselaraskan : $jumlah")
        println("titik tolak (tanggal)     : " + (tanggal.ifBlank { "(KOSONG — gagal disimpan?)" }))
        println("baris saldo terkunci      : ${saldo.size}")
        // Keys are grouped by their "S." or "C." prefix, so keys with any other prefix count
        // toward the total only.
        val supplier = saldo.filterKeys { it.startsWith("S.") }
        val customer = saldo.filterKeys { it.startsWith("C.") }
        println("  supplier : ${supplier.size} baris")
        println("  customer : ${customer.size} baris")
        println()
        println("5 saldo supplier terbesar:")
        // Ranking by absolute value keeps large negative balances in the top five.
        supplier.entries.sortedByDescending { abs(it.value) }.take(5).forEach { println("  ${it.key}  =  ${it.value}") }
        println("5 saldo customer terbesar:")
        customer.entries.sortedByDescending { abs(it.value) }.take(5).forEach { println("  ${it.key}  =  ${it.value}") }
        if (supplier.isEmpty() && customer.isEmpty()) {
            println()
            println("PERINGATAN: tidak ada saldo terkunci yang tersimpan. Periksa apakah view")
            println("Supplier_Detail/Customer_Detail ada di database sumber \"$dbSumber\".")
        } else {
            println()
            println("Langkah berikut: buka aplikasi, jalankan sync (Upload/Download Sekarang) supaya")
            println("baris SettingToko ini sampai ke server & komputer lain, lalu cek Laporan > Kartu Hutang.")
        }
    } finally {
        // runCatching keeps a failing close from replacing an exception thrown inside the try
        // block.
        runCatching { reader.close() }
    }
}

/**
 * Accepts both "--db Salesoft" and "--db=Salesoft", and the first match wins; a flag given last
 * with no value yields null.
 */
private fun arg(args: Array<String>, nama: String): String? {
    args.forEachIndexed { i, a ->
        if (a == nama) return args.getOrNull(i + 1)
        if (a.startsWith("$nama=")) return a.substringAfter('=')
    }
    return null
}

private fun properti(kunci: String): String? {
    val file = File(File(System.getProperty("user.home"), ".sollero"), "import-source.properties")
    if (!file.exists()) return null
    // The file is re-read on every call. The value is everything after the first '=', so
    // "password=a=b" gives "a=b", and a blank value becomes null so callers fall back.
    return file.readLines().firstOrNull { it.startsWith("$kunci=") }?.substringAfter('=')?.trim()?.ifEmpty { null }
}
