package snr.keikopos

import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

/**
 * Definisi Koin program: sesi (satu untuk seluruh program), switcher repository sesi yang sedang
 * terpasang (diambil tiap kali, karena berganti bersama mode/tenant) dan view model layar yang
 * dibuat lewat Koin.
 */
val modulProgram = module {
    single { SessionManager.getInstance() }
    factory { RepositoryHelper.switcher }
    viewModel { TransferStockViewModel(get(), get()) }
}

/** Mulai Koin dengan [modulProgram] bila belum berjalan; aman dipanggil berulang. */
@Synchronized
fun pastikanKoin() {
    if (GlobalContext.getOrNull() == null) startKoin { modules(modulProgram) }
}
