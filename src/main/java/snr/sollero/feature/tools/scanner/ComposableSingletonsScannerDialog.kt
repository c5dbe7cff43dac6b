/*
 * Provides one shared composable lambda, created once with a fixed key, that draws no UI and only
 * emits trace events when tracing is on.
 */
package snr.sollero.feature.tools.scanner

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Holds the empty composable content that ScannerDialog passes as a slot.
object `ComposableSingletons$ScannerDialogKt` {
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$-377583290`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-377583290, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C:ScannerDialog.kt#ak3btp")
            // Runs the body unless the low two bits of changed equal 2: changed = 2 skips, changed
            // = 3 runs.
            if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -377583290,
                        changed,
                        -1,
                        "snr.sollero.feature.tools.scanner.ComposableSingletons\$ScannerDialogKt.lambda\$-377583290.<anonymous> (ScannerDialog.kt:91)"
                    )
                }
                // Closes the trace event opened above, so each start gets a matching end.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping still moves the composer past this group so its position stays aligned.
                composer.skipToGroupEnd()
            }
        } as Function2<Composer, Int, Unit>
}
