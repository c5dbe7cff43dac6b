/*
 * Hands out repositories for a session's operation mode. Each property is a getter that builds a
 * new repository on every read, over the value DatabaseHelper.database holds at that moment, so no
 * instance is shared between reads. Only the user, access-right and sync-table repositories
 * receive the HTTP client and baseUrl. Every other repository works on the local database alone,
 * whatever the mode. The local* properties build the same kind of object as their plain
 * counterparts, and urlWi is only stored.
 */
package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import snr.keikopos.db.DatabaseHelper

/**
 * Repository untuk mode operasi sesi: STAND_ALONE hanya memakai DB lokal; LOCAL_LAN dan CLOUD_VPS
 * juga menarik dari server di [baseUrl] (server LAN atau awan, per tenant).
 */
class RepositorySwitcher(
    val mode: OperationMode,
    private val httpClient: HttpClient,
    val baseUrl: String,
    val urlWi: String,
) {
    /**
     * This is a getter, not a stored value, so each repository is built over whatever the helper
     * returns at the moment it is read.
     */
    private val db get() = DatabaseHelper.database
    /**
     * In STAND_ALONE this is null, so the user, access-right and sync-table repositories get no
     * client. In LOCAL_LAN and CLOUD_VPS they get httpClient.
     */
    private val remote: HttpClient? get() = if (mode == OperationMode.STAND_ALONE) null else httpClient

    /**
     * Only this repository and the two built the same way take remote and baseUrl.
     */
    val userRepository: UserRepository get() = UserRepository(db.userDao(), remote, baseUrl)
    val hakAksesRepository: HakAksesRepository get() = HakAksesRepository(db.hakAksesDao(), remote, baseUrl)
    val coARepository: CoARepository get() = CoARepository(db)
    val connectedAccountRepository: ConnectedAccountRepository get() = ConnectedAccountRepository(db)
    val jurnalRepository: JurnalRepository get() = JurnalRepository(db)
    val eDCRepository: EDCRepository get() = EDCRepository(db)
    val biayaRepository: BiayaRepository get() = BiayaRepository(db)
    val perusahaanRepository: PerusahaanRepository get() = PerusahaanRepository(db)
    val customerRepository: CustomerRepository get() = CustomerRepository(db)
    val supplierRepository: SupplierRepository get() = SupplierRepository(db)
    val expedisiRepository: ExpedisiRepository get() = ExpedisiRepository(db)

    /**
     * The property eDCRepository already compiles to a JVM getter named getEDCRepository. Without
     * the rename, this method's signature would clash with it.
     */
    @JvmName("ambilEDCRepository")
    fun getEDCRepository(): EDCRepository = eDCRepository

    /**
     * This rename avoids a clash with the getter of biayaRepository.
     */
    @JvmName("ambilBiayaRepository")
    fun getBiayaRepository(): BiayaRepository = biayaRepository

    /**
     * This rename avoids a clash with the getter of coARepository.
     */
    @JvmName("ambilCoARepository")
    fun getCoARepository(): CoARepository = coARepository

    /**
     * This rename avoids a clash with the getter of jurnalRepository.
     */
    @JvmName("ambilJurnalRepository")
    fun getJurnalRepository(): JurnalRepository = jurnalRepository

    /**
     * There is no matching property here, so no rename is needed, and each call builds a new
     * instance.
     */
    fun getLaporanAkuntansiRepository(): LaporanAkuntansiRepository = LaporanAkuntansiRepository(db)
    val barangRepository: BarangRepository get() = BarangRepository(db)
    val lokasiRepository: LokasiRepository get() = LokasiRepository(db)

    /**
     * This rename avoids a clash with the getter of barangRepository.
     */
    @JvmName("ambilBarangRepository")
    fun getBarangRepository(): BarangRepository = barangRepository

    /**
     * This rename avoids a clash with the getter of lokasiRepository.
     */
    @JvmName("ambilLokasiRepository")
    fun getLokasiRepository(): LokasiRepository = lokasiRepository

    val transferStockRepository: TransferStockRepository get() = TransferStockRepository(db)
    val pecahStockRepository: PecahStockRepository get() = PecahStockRepository(db)
    val stockOpnameRepository: StockOpnameRepository get() = StockOpnameRepository(db)
    /** Opname di DB lokal terminal ini (simpan dan riwayat). */
    val localStockOpnameRepository: StockOpnameRepository get() = StockOpnameRepository(db)
    val stockUseRepository: StockUseRepository get() = StockUseRepository(db)
    val jualRepository: JualRepository get() = JualRepository(db)
    val jualOrderRepository: JualOrderRepository get() = JualOrderRepository(db)
    val mopulPrepaidRepository: MopulPrepaidRepository get() = MopulPrepaidRepository(db)
    val sumberDataStok: snr.keikopos.shared.laporan.SumberDataStok get() = snr.keikopos.shared.laporan.SumberDataStok(db)
    /** Nota pembelian; pencatatnya user kasir yang login. */
    val beliRepository: BeliRepository get() = BeliRepository(db) { snr.keikopos.data.SessionManager.instance.userId }
    /**
     * Reading this goes through beliRepository, so it is built the same way, with the user-id
     * lambda, which reads SessionManager each time BeliRepository calls it rather than when it is
     * built.
     */
    val localBeliRepository: BeliRepository get() = beliRepository

    val returJualRepository: ReturJualRepository get() = ReturJualRepository(db)
    val localReturJualRepository: ReturJualRepository get() = returJualRepository
    val returBeliRepository: ReturBeliRepository get() = ReturBeliRepository(db)
    val localReturBeliRepository: ReturBeliRepository get() = returBeliRepository

    val kasKeluarRepository: KasKeluarRepository get() = KasKeluarRepository(db)
    val kasMasukRepository: KasMasukRepository get() = KasMasukRepository(db)
    val biayaOperasionalRepository: BiayaOperasionalRepository get() = BiayaOperasionalRepository(db)
    val uangMukaSupplierRepository: UangMukaSupplierRepository get() = UangMukaSupplierRepository(db)
    val hutangRepository: HutangRepository get() = HutangRepository(db)
    val localHutangRepository: HutangRepository get() = hutangRepository
    val piutangRepository: PiutangRepository get() = PiutangRepository(db)
    /**
     * This is a new PiutangRepository over the same database, built just like piutangRepository.
     */
    val localPiutangRepository: PiutangRepository get() = piutangRepository
    /** Modal dan setoran kasir (Hitung Kas) di DB lokal terminal ini. */
    val localDailyUserRepository: DailyUserRepository get() = DailyUserRepository(db)

    /** Baris tabel [TabelSinkron] yang ditarik dari dan dikirim ke server (mode LAN/awan). */
    val sinkronTabelRepository: SinkronTabelRepository get() = SinkronTabelRepository(db, remote, baseUrl)
    /**
     * Report data sources take the database directly and never the HTTP client.
     */
    val sumberDataProduksi: snr.keikopos.shared.laporan.SumberDataProduksi get() = snr.keikopos.shared.laporan.SumberDataProduksi(db)
    val sumberDataLaporan: snr.keikopos.shared.laporan.SumberDataLaporan get() = snr.keikopos.shared.laporan.SumberDataLaporan(db)
    /**
     * This rename avoids a clash with the getter of sumberDataLaporan.
     */
    @JvmName("ambilSumberDataLaporan")
    fun getSumberDataLaporan(): snr.keikopos.shared.laporan.SumberDataLaporan = sumberDataLaporan

    /** Repository user yang hanya membaca DB lokal (daftar login kasir). */
    fun getLocalUserRepository(): UserRepository = UserRepository(db.userDao())
}
