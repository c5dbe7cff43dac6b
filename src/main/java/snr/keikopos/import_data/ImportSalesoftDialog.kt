/*
 * Holds the form and all state for importing from the old SQL Server database, and wires two
 * buttons to suspending helpers. The state holders are created here and handed to
 * testSalesoftConnection and runSalesoftImport, including reader and connected. runSalesoftImport
 * writes its messages and result summary back into them, and the dialog recomposes from them. The
 * import button stays disabled until connected is true. The reader is reused by the import and
 * closed when the dialog leaves the composition.
 */
package snr.keikopos.import_data

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomInput

/**
 * Dialog impor dari database Salesoft lama (SQL Server lewat jTDS): isi koneksi, tes koneksi
 * ([testSalesoftConnection]), lalu impor bagian yang dicentang ([BagianImport]: master data, history
 * periode "History dari/sampai", user, hak akses, perusahaan) ke database tenant lewat [runSalesoftImport].
 */
@Composable
fun ImportSalesoftDialog(onDismiss: () -> Unit) {
    // Form defaults: SQL Server's usual port 1433, database "Salesoft" and user "sa", with host
    // and password empty.
    val host = remember { mutableStateOf("") }
    val port = remember { mutableStateOf("1433") }
    val database = remember { mutableStateOf("Salesoft") }
    val username = remember { mutableStateOf("sa") }
    val password = remember { mutableStateOf("") }
    val isConnecting = remember { mutableStateOf(false) }
    val isImporting = remember { mutableStateOf(false) }
    val connected = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val statusMsg = remember { mutableStateOf("") }
    // Shared by the test and the import; runSalesoftImport refuses to run and shows an error while
    // this is null.
    val reader = remember { mutableStateOf<SqlServerReader?>(null) }
    val hasilPilihan = remember { mutableStateOf<String?>(null) }
    // All parts start selected. Each toggle replaces the set rather than changing it in place, so
    // Compose sees the change.
    val cakupan = remember { mutableStateOf(ImportOpsi.semuaBagian()) }
    // The period fields start from the ImportOpsi defaults and are free text, trimmed only when
    // the import starts.
    val periodeDari = remember { mutableStateOf(ImportOpsi.DARI_BAWAAN) }
    val periodeSampai = remember { mutableStateOf(ImportOpsi.SAMPAI_BAWAAN) }
    val scope = rememberCoroutineScope()

    // Koneksi yang dibuka tes koneksi ditutup saat dialog ditutup.
    DisposableEffect(Unit) { onDispose { reader.value?.close() } }

    // Clicking outside the dialog or pressing back is ignored while an import runs, as is the
    // close button below, so the dialog cannot be closed mid-import from here.
    AlertDialog(
        onDismissRequest = { if (!isImporting.value) onDismiss() },
        title = { Text("Impor dari Salesoft (SQL Server)") },
        text = {
            Column(
                Modifier.width(460.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The connection fields lock while a test runs and once connected, which keeps the
                // form matching the open reader.
                val bisaUbah = !connected.value && !isConnecting.value
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(host.value, { host.value = it }, "Host", Modifier.weight(1f), enabled = bisaUbah)
                    CustomInput(port.value, { port.value = it }, "Port", Modifier.width(110.dp), enabled = bisaUbah)
                }
                CustomInput(database.value, { database.value = it }, "Database", Modifier.fillMaxWidth(), enabled = bisaUbah)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(username.value, { username.value = it }, "Username", Modifier.weight(1f), enabled = bisaUbah)
                    CustomInput(password.value, { password.value = it }, "Password", Modifier.weight(1f), enabled = bisaUbah, isPassword = true)
                }
                // One checkbox per BagianImport value. The selection can change before connecting,
                // but not during an import.
                BagianImport.values().forEach { b ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(
                            checked = b in cakupan.value,
                            onCheckedChange = { on -> cakupan.value = if (on) cakupan.value + b else cakupan.value - b },
                            enabled = !isImporting.value,
                        )
                        Text(b.label, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(periodeDari.value, { periodeDari.value = it }, "History dari", Modifier.weight(1f), enabled = !isImporting.value)
                    CustomInput(periodeSampai.value, { periodeSampai.value = it }, "History sampai", Modifier.weight(1f), enabled = !isImporting.value)
                }
                // Status, error and summary each show only when set; runSalesoftImport clears the
                // error and the summary when it starts.
                if (statusMsg.value.isNotBlank()) Text(statusMsg.value, style = MaterialTheme.typography.bodyMedium)
                errorMsg.value?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                hasilPilihan.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
        },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A test can start only before a connection exists and while no test is running.
                OutlinedButton(
                    enabled = !connected.value && !isConnecting.value,
                    onClick = {
                        scope.launch {
                            // The coroutine comes from rememberCoroutineScope, so it is cancelled
                            // when the dialog leaves the composition.
                            testSalesoftConnection(
                                isConnecting, errorMsg, statusMsg, host, database, username, port, password, reader, connected,
                            )
                        }
                    },
                ) { Text("TES KONEKSI") }
                Button(
                    enabled = connected.value && !isImporting.value,
                    onClick = {
                        scope.launch {
                            // This nine-argument overload sets isImporting at once, which disables
                            // this button, the checkboxes, the period fields and closing. It
                            // clears isImporting again on every return path, including its finally
                            // block.
                            runSalesoftImport(
                                isImporting, errorMsg, hasilPilihan, reader, cakupan, database, periodeDari, periodeSampai, statusMsg,
                            )
                        }
                    },
                ) { Text("MULAI IMPORT") }
            }
        },
        dismissButton = {
            TextButton(enabled = !isImporting.value, onClick = onDismiss) { Text("TUTUP") }
        },
    )
}
