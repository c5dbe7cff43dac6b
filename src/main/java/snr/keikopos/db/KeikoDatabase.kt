/*
 * Declares the Room schema of one tenant's SQLite file: each listed entity becomes a table,
 * VBarangEntity becomes a view, and Room generates the subclass that implements every abstract DAO
 * getter below. DatabaseHelper builds it through getDatabaseBuilder with the bundled SQLite
 * driver, and callers reach it through DatabaseHelper.database. A DAO is tied to the instance it
 * came from, so after openFor or tutupUntukGantiFile closes that instance, DAOs must be fetched
 * again. The schema is version 1 and unexported, and getDatabaseBuilder adds no migrations, so
 * changing any entity's columns or the entity list changes the schema Room checks when opening an
 * existing file.
 */
package snr.keikopos.db

import androidx.room.Database
import androidx.room.RoomDatabase
import snr.keikopos.db.dao.ReturBeliDao
import snr.keikopos.db.dao.ReturJualDao
import snr.keikopos.db.entities.ReturBeliEntity
import snr.keikopos.db.entities.ReturBeliHeadEntity
import snr.keikopos.db.entities.ReturJualEntity
import snr.keikopos.db.entities.ReturJualHeadEntity
import snr.keikopos.db.dao.AkunCategoryDao
import snr.keikopos.db.dao.DashboardDao
import snr.keikopos.db.dao.AkunDao
import snr.keikopos.db.dao.AkunGroupDao
import snr.keikopos.db.dao.AkunHeaderDao
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.db.dao.PerusahaanDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.dao.MekanikDao
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.db.dao.WarrantyDao
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.db.dao.DeviceCustomerDao
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.dao.KaryawanDao
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.db.dao.MoPulPriceListDao
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.PeriodStatusDao
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.PeriodStatusEntity
import snr.keikopos.db.dao.EDCDao
import snr.keikopos.db.dao.BiayaDao
import snr.keikopos.db.entities.EDCEntity
import snr.keikopos.db.entities.BiayaEntity
import snr.keikopos.db.dao.JenisDao
import snr.keikopos.db.dao.LokasiDao
import snr.keikopos.db.dao.BarangDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.BarangUnitDao
import snr.keikopos.db.dao.BarangHargaCustomerDao
import snr.keikopos.db.dao.BarangFarmasiDao
import snr.keikopos.db.dao.BatchStockDao
import snr.keikopos.db.dao.CustomerTypeDao
import snr.keikopos.db.dao.BarangMultiPriceDao
import snr.keikopos.db.dao.BarangRestoranDao
import snr.keikopos.db.dao.SupplierDao
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.BarangMultiPriceEntity
import snr.keikopos.db.entities.BarangRestoranEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.VBarangEntity
import snr.keikopos.db.dao.TransferStockDao
import snr.keikopos.db.dao.PecahStockDao
import snr.keikopos.db.dao.StockOpnameDao
import snr.keikopos.db.dao.StockUseDao
import snr.keikopos.db.dao.MutasiStokDao
import snr.keikopos.db.entities.TransferStockHeadEntity
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.PecahStockHeadEntity
import snr.keikopos.db.entities.PecahStockDetailEntity
import snr.keikopos.db.entities.StockOpnameEntity
import snr.keikopos.db.entities.StockUseHeadEntity
import snr.keikopos.db.entities.StockUseEntity
import snr.keikopos.db.dao.JualDao
import snr.keikopos.db.dao.JualVoidDao
import snr.keikopos.db.dao.TempTransaksiDao
import snr.keikopos.db.dao.JualOrderDao
import snr.keikopos.db.dao.MopulPrepaidDao
import snr.keikopos.db.entities.MopulPrepaidEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualVoidEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.db.dao.BeliDao
import snr.keikopos.db.dao.ExpedisiDao
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.dao.OcrResolverDao
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.db.entities.OcrResolverEntity
import snr.keikopos.db.dao.KasKeluarDao
import snr.keikopos.db.entities.KasKeluarEntity
import snr.keikopos.db.dao.KasMasukDao
import snr.keikopos.db.entities.KasMasukEntity
import snr.keikopos.db.dao.BiayaOperasionalDao
import snr.keikopos.db.entities.BiayaOperasionalEntity
import snr.keikopos.db.dao.GajiDao
import snr.keikopos.db.entities.GajiHeadEntity
import snr.keikopos.db.entities.GajiDetailEntity
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.db.dao.BillOfMaterialsDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOrderDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.ProductionResultDao
import snr.keikopos.db.dao.RekananDao
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity
import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.db.dao.ServiceTicketDao
import snr.keikopos.db.dao.TicketItemDao
import snr.keikopos.db.dao.DiagnostikChecklistDao
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.db.dao.ResepHeadDao
import snr.keikopos.db.dao.ResepDetailDao
import snr.keikopos.db.entities.ReservasiEntity
import snr.keikopos.db.dao.ReservasiDao
import snr.keikopos.db.dao.ProductionPaymentDao
import snr.keikopos.db.dao.ProductionJaminanDao
import snr.keikopos.db.entities.ProductionPaymentEntity
import snr.keikopos.db.entities.ProductionJaminanEntity
import snr.keikopos.db.entities.OrderRestoranEntity
import snr.keikopos.db.dao.OrderRestoranDao
import snr.keikopos.db.entities.OrderItemNoteEntity
import snr.keikopos.db.dao.OrderItemNoteDao
import snr.keikopos.db.entities.RestoCartEntity
import snr.keikopos.db.dao.RestoCartDao
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.db.dao.SettingTokoDao
import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.dao.HutangDao
import snr.keikopos.db.dao.PiutangDao
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.dao.LabelQueueDao
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.db.dao.DailyUserDao
import snr.keikopos.db.entities.DailyUserEntity
import snr.keikopos.db.entities.DiskonOverrideEntity
import snr.keikopos.db.dao.DiskonOverrideDao

/** Database Room satu tenant (satu berkas per email pemilik). */
@Database(
    entities = [
        UserEntity::class,
        HakAksesEntity::class,
        PerusahaanEntity::class,
        AkunEntity::class,
        AkunHeaderEntity::class,
        AkunGroupEntity::class,
        AkunCategoryEntity::class,
        ConnectedAccountEntity::class,
        JurnalHeadEntity::class,
        ServiceTicketEntity::class,
        TicketItemEntity::class,
        DiagnostikChecklistEntity::class,
        ResepHeadEntity::class,
        ResepDetailEntity::class,
        ReservasiEntity::class,
        JurnalDetailEntity::class,
        PeriodStatusEntity::class,
        EDCEntity::class,
        BiayaEntity::class,
        CustomerEntity::class,
        MejaEntity::class,
        MekanikEntity::class,
        WarrantyEntity::class,
        DeviceCustomerEntity::class,
        KaryawanEntity::class,
        MoPulPriceListEntity::class,
        snr.keikopos.db.entities.MopulPricelistPostpaidEntity::class,
        JenisEntity::class,
        LokasiEntity::class,
        BarangEntity::class,
        StockEntity::class,
        BarangVarianEntity::class,
        BarangUnitEntity::class,
        BarangHargaCustomerEntity::class,
        BarangFarmasiEntity::class,
        BatchStockEntity::class,
        CustomerTypeEntity::class,
        BarangMultiPriceEntity::class,
        BarangRestoranEntity::class,
        SupplierEntity::class,
        TransferStockHeadEntity::class,
        TransferStockDetailEntity::class,
        PecahStockHeadEntity::class,
        PecahStockDetailEntity::class,
        StockOpnameEntity::class,
        StockUseHeadEntity::class,
        StockUseEntity::class,
        JualHeadEntity::class,
        JualDetailEntity::class,
        JualVoidEntity::class,
        TempTransaksiEntity::class,
        JualOrderHeadEntity::class,
        JualOrderDetailEntity::class,
        MopulPrepaidEntity::class,
        BeliHeadEntity::class,
        BeliDetailEntity::class,
        ExpedisiEntity::class,
        UangMukaSupplierEntity::class,
        BilyetGiroEntity::class,
        OcrResolverEntity::class,
        KasKeluarEntity::class,
        KasMasukEntity::class,
        BiayaOperasionalEntity::class,
        GajiHeadEntity::class,
        GajiDetailEntity::class,
        GajiBayarEntity::class,
        KasBonKaryawanEntity::class,
        RekananEntity::class,
        BillOfMaterialsEntity::class,
        ProductionOrderEntity::class,
        ProductionPlanEntity::class,
        ProductionMaterialUseEntity::class,
        ProductionResultEntity::class,
        ProductionOverheadCostEntity::class,
        ReturJualHeadEntity::class,
        ReturJualEntity::class,
        ReturBeliHeadEntity::class,
        ReturBeliEntity::class,
        ProductionPaymentEntity::class,
        ProductionJaminanEntity::class,
        OrderRestoranEntity::class,
        OrderItemNoteEntity::class,
        RestoCartEntity::class,
        SettingTokoEntity::class,
        HutangEntity::class,
        PiutangEntity::class,
        HutangExpedisiEntity::class,
        LabelQueueEntity::class,
        DailyUserEntity::class,
        DiskonOverrideEntity::class,
    ],
    views = [VBarangEntity::class],
    version = 1,
    exportSchema = false,
)
/**
 * Room checks every DAO query at compile time against the tables and the view listed above, so any
 * DAO, including one such as DashboardDao that has no entity of the same name, may only query
 * those. Besides the DAOs, several wrappers take this database directly and are rebuilt from
 * DatabaseHelper.database on each access: SumberDataStok, SumberDataProduksi,
 * SumberDataOperasional, PenggajianRepository, DashboardRepository and SyncRepository.
 * SyncRepository is built only once RepositoryHelper has a switcher installed.
 */
abstract class KeikoDatabase : RoomDatabase() {
    // DbSeeder.seedNewTenant upserts the default ADMIN user through this DAO only when the local
    // user repository reports no active users, so a tenant that already has active users keeps
    // them untouched.
    abstract fun userDao(): UserDao
    // DbSeeder looks up level "Admin" here and, only when it is missing, upserts it with every
    // HakAksesKeys key quoted and joined into a bracketed list; with keys a and b the stored
    // string is ["a","b"].
    abstract fun hakAksesDao(): HakAksesDao
    // The company row holds tipeUsaha, whose value is one of the TipeUsahaInfo.SEMUA codes;
    // TipeProdukKeys.optionsFor reads that code to decide which tipeProduk choices the barang form
    // offers.
    abstract fun perusahaanDao(): PerusahaanDao
    abstract fun akunDao(): AkunDao
    abstract fun akunHeaderDao(): AkunHeaderDao
    abstract fun akunGroupDao(): AkunGroupDao
    abstract fun akunCategoryDao(): AkunCategoryDao
    abstract fun connectedAccountDao(): ConnectedAccountDao
    abstract fun jurnalHeadDao(): JurnalHeadDao
    abstract fun jurnalDetailDao(): JurnalDetailDao
    abstract fun periodStatusDao(): PeriodStatusDao
    abstract fun edcDao(): EDCDao
    abstract fun biayaDao(): BiayaDao
    abstract fun customerDao(): CustomerDao
    abstract fun mejaDao(): MejaDao
    abstract fun mekanikDao(): MekanikDao
    abstract fun warrantyDao(): WarrantyDao
    abstract fun deviceCustomerDao(): DeviceCustomerDao
    abstract fun serviceTicketDao(): ServiceTicketDao
    abstract fun ticketItemDao(): TicketItemDao
    abstract fun diagnostikChecklistDao(): DiagnostikChecklistDao
    abstract fun resepHeadDao(): ResepHeadDao
    abstract fun resepDetailDao(): ResepDetailDao
    abstract fun reservasiDao(): ReservasiDao
    // Employee master data is also reached through RepositoryHelper.penggajianRepository, which
    // wraps DatabaseHelper.database on every read instead of going through the session's
    // RepositorySwitcher.
    abstract fun karyawanDao(): KaryawanDao
    abstract fun moPulPriceListDao(): MoPulPriceListDao
    abstract fun mopulPricelistPostpaidDao(): snr.keikopos.db.dao.MopulPricelistPostpaidDao
    abstract fun jenisDao(): JenisDao
    abstract fun lokasiDao(): LokasiDao
    // Barang rows carry tipeProduk codes from TipeProdukKeys. TipeProdukLabels.label shows a code
    // missing from its map unchanged, so an unknown stored code still displays as raw text.
    // Opening stock entered from the item master stays editable while StokAwalStatus.bisaDiubah
    // returns true, which holds for null and for every status other than exactly TERKUNCI.
    abstract fun barangDao(): BarangDao
    // DatabaseHelper.sumberDataStok creates a new SumberDataStok over the current database on
    // every read, so stock reports follow a tenant switch without anyone keeping DAOs from the old
    // file.
    abstract fun stockDao(): StockDao
    abstract fun barangVarianDao(): BarangVarianDao
    abstract fun barangUnitDao(): BarangUnitDao
    abstract fun barangHargaCustomerDao(): BarangHargaCustomerDao
    abstract fun barangFarmasiDao(): BarangFarmasiDao
    abstract fun batchStockDao(): BatchStockDao
    abstract fun customerTypeDao(): CustomerTypeDao
    abstract fun barangMultiPriceDao(): BarangMultiPriceDao
    abstract fun barangRestoranDao(): BarangRestoranDao
    abstract fun supplierDao(): SupplierDao
    abstract fun transferStockDao(): TransferStockDao
    abstract fun pecahStockDao(): PecahStockDao
    abstract fun stockOpnameDao(): StockOpnameDao
    abstract fun stockUseDao(): StockUseDao
    abstract fun mutasiStokDao(): MutasiStokDao
    // Sales feed the dashboard chart: DashboardSummaryHelper reuses a cached chart while
    // dashboardDao().versiPenjualan() returns the value stored with it, and forceRecompute clears
    // every cached range overlapping a given date span.
    abstract fun jualDao(): JualDao
    // DashboardSummaryHelper.grafik reads versiPenjualan on every call, then passes the first and
    // last dates of its range as LocalDate.toString() text in yyyy-MM-dd form to
    // penjualanPerTanggal and notaPerTanggal. Ranges longer than CacheGrafikHome.MAKS_HARI_CACHE
    // days skip the cache and are queried on every call.
    abstract fun dashboardDao(): DashboardDao
    abstract fun jualVoidDao(): JualVoidDao
    abstract fun tempTransaksiDao(): TempTransaksiDao
    abstract fun jualOrderDao(): JualOrderDao
    abstract fun mopulPrepaidDao(): MopulPrepaidDao
    abstract fun beliDao(): BeliDao
    abstract fun expedisiDao(): ExpedisiDao
    abstract fun uangMukaSupplierDao(): UangMukaSupplierDao
    abstract fun bilyetGiroDao(): BilyetGiroDao
    abstract fun ocrResolverDao(): OcrResolverDao
    abstract fun kasKeluarDao(): KasKeluarDao
    abstract fun kasMasukDao(): KasMasukDao
    abstract fun biayaOperasionalDao(): BiayaOperasionalDao
    abstract fun gajiDao(): GajiDao
    abstract fun rekananDao(): RekananDao
    abstract fun billOfMaterialsDao(): BillOfMaterialsDao
    abstract fun productionOrderDao(): ProductionOrderDao
    abstract fun productionPlanDao(): ProductionPlanDao
    abstract fun productionMaterialUseDao(): ProductionMaterialUseDao
    abstract fun productionResultDao(): ProductionResultDao
    abstract fun productionOverheadCostDao(): ProductionOverheadCostDao
    // DashboardSummaryHelper treats changed returns, like changed sales notes, as a reason to
    // recompute its cached charts.
    abstract fun returJualDao(): ReturJualDao
    abstract fun returBeliDao(): ReturBeliDao
    abstract fun productionPaymentDao(): ProductionPaymentDao
    abstract fun productionJaminanDao(): ProductionJaminanDao
    abstract fun orderRestoranDao(): OrderRestoranDao
    abstract fun orderItemNoteDao(): OrderItemNoteDao
    abstract fun restoCartDao(): RestoCartDao
    abstract fun settingTokoDao(): SettingTokoDao
    abstract fun hutangDao(): HutangDao
    abstract fun piutangDao(): PiutangDao
    abstract fun hutangExpedisiDao(): HutangExpedisiDao
    abstract fun labelQueueDao(): LabelQueueDao
    abstract fun dailyUserDao(): DailyUserDao
    // The order of these getters does not affect the schema Room checks. A new DAO whose queries
    // need a new table also needs that entity added to the entities array, which changes the
    // schema.
    abstract fun diskonOverrideDao(): DiskonOverrideDao
}
