// Stand-in for the legacy Salesoft SQL Server (SQL Server 2008 through jTDS) that the import
// (`import_data/`: ImportSalesoftDialog, SqlServerReader, DataImporter, RunSelaraskanSaldo) reads.
// No TDS server can be had here, so a small legacy data set is kept in an H2 database in SQL
// Server compatibility mode, and a JDBC driver registered beside jTDS answers the import's own
// jTDS URL (`jdbc:jtds:sqlserver://HOST:PORT/DB;...`) for the stand-in's address only, opening
// database DB of the stand-in's folder with the user and password given. Every other address is
// left to jTDS.
package stubs.salesoft

import java.io.File
import java.sql.Connection
import java.sql.Driver
import java.sql.DriverManager
import java.sql.DriverPropertyInfo
import java.util.Properties
import java.util.logging.Logger

object SalesoftStub {
    const val HOST = "127.0.0.1"
    const val PORT = 14330
    const val DATABASE = "Salesoft"
    const val USER = "sa"
    const val PASSWORD = "salesoft"

    @Volatile var folder: File = File(System.getProperty("java.io.tmpdir"), "salesoft-stub")
    private var terdaftar = false

    /** Nama database untuk `DB_NAME()` (fungsi SQL Server yang H2 tidak punya). */
    @JvmStatic fun dbName(conn: Connection): String = conn.catalog

    /** Daftarkan driver stand-in (sekali) untuk [folder]. */
    @Synchronized
    fun daftar(folder: File): SalesoftStub {
        this.folder = folder
        if (!terdaftar) {
            org.h2.Driver.load()
            DriverManager.registerDriver(StubDriver)
            terdaftar = true
        }
        return this
    }

    private fun urlH2(db: String) =
        "jdbc:h2:file:${File(folder, db).absolutePath};MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"

    /** Buat database [db] berisi data set lama kecil ([DATA]); yang lama ditimpa. */
    fun buatDataSet(db: String = DATABASE, user: String = USER, password: String = PASSWORD) {
        folder.mkdirs()
        File(folder, "$db.mv.db").delete()
        DriverManager.getConnection(urlH2(db), user, password).use { c ->
            c.createStatement().use { st ->
                st.execute("CREATE ALIAS DB_NAME FOR \"${SalesoftStub::class.java.name}.dbName\"")
                DATA.split(";\n").map { it.trim() }.filter { it.isNotEmpty() }.forEach { st.execute(it) }
            }
        }
    }

    /** Driver yang menjawab URL jTDS untuk alamat stand-in saja. */
    private object StubDriver : Driver {
        private val pola = Regex("""^jdbc:jtds:sqlserver://([^:/;]+):(\d+)/([^;]+)(;.*)?$""", RegexOption.IGNORE_CASE)

        override fun acceptsURL(url: String?): Boolean {
            val m = url?.let { pola.matchEntire(it) } ?: return false
            return m.groupValues[1] in setOf(HOST, "localhost") && m.groupValues[2].toInt() == PORT
        }

        override fun connect(url: String?, info: Properties?): Connection? {
            if (!acceptsURL(url)) return null
            val db = pola.matchEntire(url!!)!!.groupValues[3]
            if (!File(folder, "$db.mv.db").exists()) throw java.sql.SQLException("Cannot open database \"$db\" requested by the login.", "S1000", 4060)
            return DriverManager.getConnection("${urlH2(db)};IFEXISTS=TRUE", info?.getProperty("user"), info?.getProperty("password"))
        }

        override fun getPropertyInfo(url: String?, info: Properties?): Array<DriverPropertyInfo> = emptyArray()
        override fun getMajorVersion() = 1
        override fun getMinorVersion() = 0
        override fun jdbcCompliant() = false
        override fun getParentLogger(): Logger = Logger.getLogger("stubs.salesoft")
    }

    /** Data set lama: 2 jenis, 2 lokasi, 3 barang (1 nonaktif), 2 customer, 2 supplier, stok. */
    val DATA = """
        CREATE TABLE Jenis (KodeJenis SMALLINT PRIMARY KEY, NamaJenis NVARCHAR(50));
        INSERT INTO Jenis VALUES (1, 'Minuman'), (2, 'Makanan');
        CREATE TABLE Lokasi (Kode NVARCHAR(10) PRIMARY KEY, Nama NVARCHAR(50));
        INSERT INTO Lokasi VALUES ('GUDANG', 'Gudang Utama'), ('TOKO', 'Toko Depan');
        CREATE TABLE Barang (Kode NVARCHAR(20) PRIMARY KEY, Nama NVARCHAR(80), Jenis SMALLINT, Satuan NVARCHAR(10),
            HPP NUMERIC(18,2), Harga NUMERIC(18,2), Disc NUMERIC(18,2), Stock_Minimum NUMERIC(18,2),
            Status TINYINT, Stocked TINYINT, BKP TINYINT, Point_Enabled TINYINT, Consignor NVARCHAR(20),
            Harga_G NUMERIC(18,2), Harga_GS NUMERIC(18,2), Harga_DO NUMERIC(18,2));
        INSERT INTO Barang VALUES
            ('TEH01', 'Teh Botol 350ml', 1, 'BTL', 3000, 4500, 0, 12, 1, 1, 1, 1, NULL, 4200, 4000, 3900),
            ('MIE01', 'Mie Goreng Spesial', 2, 'PCS', 2500, 3500, 0, 24, 1, 1, 0, 1, 'sup02', 3300, NULL, NULL),
            ('LAMA01', 'Barang Lama Nonaktif', 2, 'PCS', 1000, 1500, 0, 0, 0, 1, 0, 0, NULL, NULL, NULL, NULL);
        CREATE TABLE Barang_Berat_Satuan (KodeBrg NVARCHAR(20), Berat NUMERIC(18,3));
        INSERT INTO Barang_Berat_Satuan VALUES ('TEH01', 0.35);
        CREATE TABLE Barang_Multi_Harga (Kode NVARCHAR(20), Qty_Min NUMERIC(18,2), Harga NUMERIC(18,2),
            Harga_Gab NUMERIC(18,2), Barcode NVARCHAR(30), Keterangan NVARCHAR(30));
        INSERT INTO Barang_Multi_Harga VALUES ('TEH01', 24, 102000, 0, '8990000000241', 'Dus');
        CREATE TABLE Customer (Kode NVARCHAR(20) PRIMARY KEY, Nama NVARCHAR(80), Alamat NVARCHAR(120), Region NVARCHAR(40),
            Telepon NVARCHAR(30), SaldoAwal NUMERIC(18,2), TipeHarga NVARCHAR(30), NPWP NVARCHAR(30), Point NUMERIC(18,2),
            Conversion NUMERIC(18,2), Joined TIMESTAMP, Expired TIMESTAMP, Sisa NUMERIC(18,2), Bayar_Piutang NUMERIC(18,2),
            Saldo NUMERIC(18,2));
        INSERT INTO Customer VALUES
            ('CUS01', 'Toko Sumber Rejeki', 'Jl. Pasar 1', 'Kota', '0811111', 150000, 'Grosir', NULL, NULL, NULL,
             '2020-01-05 00:00:00', NULL, 250000, 100000, 300000),
            ('CUS02', 'Warung Bu Siti', 'Jl. Kampung 2', 'Desa', '0822222', 0, 'Standard', NULL, 15, 1000,
             '2021-03-01 00:00:00', '2027-03-01 00:00:00', 0, 0, 0);
        CREATE VIEW Customer_Detail AS SELECT * FROM Customer;
        CREATE TABLE Point (Kode NVARCHAR(20), Point NUMERIC(18,2));
        INSERT INTO Point VALUES ('CUS01', 40);
        CREATE TABLE Supplier (Kode NVARCHAR(20) PRIMARY KEY, Nama NVARCHAR(80), Alamat NVARCHAR(120), Telepon NVARCHAR(30),
            SaldoAwal NUMERIC(18,2), CP NVARCHAR(40), Notes NVARCHAR(120), Sisa NUMERIC(18,2), Bayar_Hutang NUMERIC(18,2),
            Saldo NUMERIC(18,2));
        INSERT INTO Supplier VALUES
            ('SUP01', 'PT Minuman Segar', 'Jl. Industri 5', '0213333', 500000, 'Pak Budi', NULL, 750000, 250000, 1000000),
            ('SUP02', 'CV Mie Jaya', 'Jl. Raya 9', '0214444', 0, 'Bu Ani', 'Konsinyasi', 120000, 20000, 100000);
        CREATE VIEW Supplier_Detail AS SELECT * FROM Supplier;
        CREATE TABLE Lokasi_Stock (Lokasi NVARCHAR(10), Kode NVARCHAR(20), Stock NUMERIC(18,2));
        INSERT INTO Lokasi_Stock VALUES ('GUDANG', 'TEH01', 48), ('TOKO', 'TEH01', 12), ('TOKO', 'MIE01', 30), ('GUDANG', 'MIE01', 0)
    """.trimIndent()
}

/**
 * `mvn -B -q test-compile exec:exec@stub-salesoft [-Dstub.salesoft.folder=... -Dstub.salesoft.jalankan=...]`:
 * buat data set lama di folder stand-in (argumen 1), daftarkan stand-in, lalu jalankan (argumen 2)
 * `program` — program ini; di Tools → Import Salesoft isi host 127.0.0.1, port 14330, database
 * Salesoft, user sa, password salesoft — atau `selaraskan` — `import_data/RunSelaraskanSaldo` dengan
 * argumen sisanya (mis. `--host 127.0.0.1 --port 14330 --db-path <sollero.db tenant>`).
 */
fun main(args: Array<String>) {
    val folder = File(args.getOrNull(0) ?: File(System.getProperty("java.io.tmpdir"), "salesoft-stub").path)
    SalesoftStub.daftar(folder).buatDataSet()
    println("Salesoft stand-in: ${SalesoftStub.HOST}:${SalesoftStub.PORT}/${SalesoftStub.DATABASE} " +
        "(user ${SalesoftStub.USER}, password ${SalesoftStub.PASSWORD}), data di ${folder.absolutePath}")
    when (args.getOrNull(1) ?: "program") {
        "selaraskan" -> snr.keikopos.import_data.main(args.drop(2).toTypedArray())
        else -> snr.keikopos.main(emptyArray())
    }
}
