package snr.keikopos.monitor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Jalankan server di dispatcher IO
suspend fun jalankanServerAction() {
    // Runs the start on the IO dispatcher so a UI-thread caller is not blocked.
    withContext(Dispatchers.IO) {
        MonitorWindowManager.jalankanServer()
    }
}
