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
        /**
         * Only URLs with an explicit port and database match. jTDS itself also accepts URLs that
         * leave both out, and such URLs are not matched here.
         */
        private val pola = Regex("""^jdbc:jtds:sqlserver://([^:/;]+):(\d+)/([^;]+)(;.*)?$""", RegexOption.IGNORE_CASE)

        override fun acceptsURL(url: String?): Boolean {
            val m = url?.let { pola.matchEntire(it) } ?: return false
            return m.groupValues[1] in setOf(HOST, "localhost") && m.groupValues[2].toInt() == PORT
        }

        override fun connect(url: String?, info: Properties?): Connection? {
            if (!acceptsURL(url)) return null
            val db = pola.matchEntire(url!!)!!.groupValues[3]
            if (!File(folder, "$db.mv.db").exists()) throw java.sql.SQLException("Cannot open database \"$db\" requested by the login.", "S1000", 4060)
            // Any ;property=value settings after the database name are ignored, and user and
            // password come only from info. jTDS also reads user and password when they are given
            // as properties in the URL.
            return DriverManager.getConnection("${urlH2(db)};IFEXISTS=TRUE", info?.getProperty("user"), info?.getProperty("password"))
        }

        /**
         * Returns no properties, whereas the jTDS driver describes its connection properties here.
         */
        override fun getPropertyInfo(url: String?, info: Properties?): Array<DriverPropertyInfo> = emptyArray()
        override fun getMajorVersion() = 1
        override fun getMinorVersion() = 0
        override fun jdbcCompliant() = false
        override fun getParentLogger(): Logger = Logger.getLogger("stubs.salesoft")
    }

    /**
     * Data set lama: 2 jenis, 2 lokasi, 3 barang (1 nonaktif), 2 customer, 2 supplier, stok; riwayat Maret 2026:
     * 2 nota jual dengan barisnya (satu dibayar sebagian lewat BCA), 1 sales order, 1 pecah stok, 1 transfer;
     * 2 user dengan hak akses levelnya, setelan perusahaan. Piutang, hutang dan AturStock tanpa baris.
     */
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
        INSERT INTO Lokasi_Stock VALUES ('GUDANG', 'TEH01', 48), ('TOKO', 'TEH01', 12), ('TOKO', 'MIE01', 30), ('GUDANG', 'MIE01', 0);
        CREATE TABLE JualHead (NoFaktur NVARCHAR(20) PRIMARY KEY, TglFaktur TIMESTAMP, JTempo TIMESTAMP, Customer NVARCHAR(20),
            Total NUMERIC(18,2), Discount NUMERIC(18,2), Bayar NUMERIC(18,2), Sisa NUMERIC(18,2), Lunas TINYINT,
            Sisa_Faktur NUMERIC(18,2), Disc_Akhir NUMERIC(18,2), Charge NUMERIC(18,2), Salesman NVARCHAR(20), Kas_ID NVARCHAR(20));
        INSERT INTO JualHead VALUES
            ('PJ001', '2026-03-02 09:15:00', NULL, 'CUS02', 16000, 0, 20000, 0, 1, 0, 0, 0, NULL, 'KAS'),
            ('PJ002', '2026-03-03 14:00:00', '2026-04-03 00:00:00', 'CUS01', 45000, 0, 15000, 30000, 0, 30000, 0, 0, NULL, 'KAS');
        CREATE TABLE JualDetail (NoFak NVARCHAR(20), Idx INT, TglFak TIMESTAMP, Jenis NVARCHAR(20), KodeBrg NVARCHAR(20),
            HPP NUMERIC(18,2), Harga NUMERIC(18,2), Discount NUMERIC(18,2), Qty NUMERIC(18,2), SubHPP NUMERIC(18,2),
            SubTotal NUMERIC(18,2), SubDiscount NUMERIC(18,2), UserID NVARCHAR(20), Lokasi NVARCHAR(10), BKP TINYINT,
            Point_Enabled TINYINT, Satuan2 NVARCHAR(10), Konversi NUMERIC(18,3));
        INSERT INTO JualDetail VALUES
            ('PJ001', 1, '2026-03-02 09:15:00', 'Retail', 'TEH01', 3000, 4500, 0, 2, 6000, 9000, 0, 'KSR', 'TOKO', 1, 1, 'BTL', 1),
            ('PJ001', 2, '2026-03-02 09:15:00', 'Retail', 'MIE01', 2500, 3500, 0, 2, 5000, 7000, 0, 'KSR', 'TOKO', 0, 1, 'PCS', 1),
            ('PJ002', 1, '2026-03-03 14:00:00', 'Grosir', 'TEH01', 3000, 4500, 0, 10, 30000, 45000, 0, 'ADM', 'GUDANG', 1, 1, 'BTL', 1);
        CREATE TABLE Jual_Head_Payment (NoFaktur NVARCHAR(20), TglFaktur TIMESTAMP, Nominal NUMERIC(18,2), Account NVARCHAR(20));
        INSERT INTO Jual_Head_Payment VALUES ('PJ002', '2026-03-03 14:00:00', 15000, 'BCA');
        CREATE TABLE JualHeadOrder (NoFaktur NVARCHAR(20) PRIMARY KEY, TglOrder TIMESTAMP, TglKirim TIMESTAMP, Customer NVARCHAR(20),
            Total NUMERIC(18,2), Discount NUMERIC(18,2), Bayar NUMERIC(18,2), Sisa NUMERIC(18,2), Lunas TINYINT,
            Salesman NVARCHAR(20), Terkirim TINYINT);
        INSERT INTO JualHeadOrder VALUES ('SO001', '2026-03-04 10:00:00', '2026-03-06 00:00:00', 'CUS01', 35000, 0, 0, 35000, 0, NULL, 0);
        CREATE TABLE JualDetailOrder (NoFak NVARCHAR(20), Idx INT, TglFak TIMESTAMP, Jenis NVARCHAR(20), KodeBrg NVARCHAR(20),
            HPP NUMERIC(18,2), Harga NUMERIC(18,2), Discount NUMERIC(18,2), Qty NUMERIC(18,2), SubHPP NUMERIC(18,2),
            SubTotal NUMERIC(18,2), SubDiscount NUMERIC(18,2), Lokasi NVARCHAR(10), BKP TINYINT);
        INSERT INTO JualDetailOrder VALUES ('SO001', 1, '2026-03-04 10:00:00', 'Grosir', 'MIE01', 2500, 3500, 0, 10, 25000, 35000, 0, 'GUDANG', 0);
        CREATE TABLE PecahStock (NoTrx NVARCHAR(20), Tanggal TIMESTAMP, KodeBrg NVARCHAR(20), Jumlah NUMERIC(18,2),
            Lokasi NVARCHAR(10), User_ID NVARCHAR(20));
        INSERT INTO PecahStock VALUES ('PS001', '2026-03-05 08:00:00', 'TEH01', -1, 'GUDANG', 'ADM'),
            ('PS001', '2026-03-05 08:00:00', 'MIE01', 2, 'GUDANG', 'ADM');
        CREATE TABLE Stock_Transfer_Head (No_Trx NVARCHAR(20) PRIMARY KEY, Tanggal TIMESTAMP, Dari NVARCHAR(10), Ke NVARCHAR(10),
            Username NVARCHAR(20));
        INSERT INTO Stock_Transfer_Head VALUES ('TS001', '2026-03-06 11:00:00', 'GUDANG', 'TOKO', 'ADM');
        CREATE TABLE Stock_Transfer (No_Trx NVARCHAR(20), Idx INT, Tanggal TIMESTAMP, KodeBrg NVARCHAR(20), NamaBrg NVARCHAR(80),
            Dari NVARCHAR(10), Ke NVARCHAR(10), Jumlah NUMERIC(18,2));
        INSERT INTO Stock_Transfer VALUES ('TS001', 1, '2026-03-06 11:00:00', 'TEH01', 'Teh Botol 350ml', 'GUDANG', 'TOKO', 12);
        CREATE TABLE Piutang (NoFaktur NVARCHAR(20), TglFaktur TIMESTAMP, Customer NVARCHAR(20), Bayar NUMERIC(18,2),
            Keterangan NVARCHAR(80), ID_Penjualan NVARCHAR(20));
        CREATE TABLE Hutang (NoFaktur NVARCHAR(20), TglFaktur TIMESTAMP, Supplier NVARCHAR(20), Bayar NUMERIC(18,2),
            Keterangan NVARCHAR(80), Beli_ID NVARCHAR(20));
        CREATE TABLE AturStock (NoTrx NVARCHAR(20), Tanggal TIMESTAMP, KodeBrg NVARCHAR(20), NamaBrg NVARCHAR(80),
            Sebelum NUMERIC(18,2), Sekarang NUMERIC(18,2), Selisih NUMERIC(18,2), HPP NUMERIC(18,2), Subtotal NUMERIC(18,2),
            Keterangan NVARCHAR(80), Lokasi NVARCHAR(10));
        CREATE TABLE Users (User_ID NVARCHAR(20) PRIMARY KEY, UserName NVARCHAR(40), Password NVARCHAR(40), Level NVARCHAR(20),
            isSales TINYINT, DefaultKas NVARCHAR(20), Salesman NVARCHAR(20), Lokasi NVARCHAR(10));
        INSERT INTO Users VALUES ('ADM', 'admin', 'admin123', 'Administrator', 0, 'KAS', NULL, 'GUDANG'),
            ('KSR', 'kasir', 'kasir123', 'Kasir', 1, 'KAS', NULL, 'TOKO');
        CREATE TABLE Hak_Akses (Level NVARCHAR(20) PRIMARY KEY, Barang TINYINT, PenjualanPOS TINYINT, Pembelian TINYINT);
        INSERT INTO Hak_Akses VALUES ('Administrator', 1, 1, 1), ('Kasir', 0, 1, 0);
        CREATE TABLE My_Setting (PPN TINYINT, PPN_Val NUMERIC(18,2), Point_Conversion NUMERIC(18,2), Pembulatan NUMERIC(18,2));
        INSERT INTO My_Setting VALUES (0, 11, 1000, 0)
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
