/*
 * Suspend entry point that hands the import straight to ImportExecutor.executeImport.
 */
package snr.keikopos.feature.tools

suspend fun executeImportInBackground(summary: ImportSummary, options: ImportOptions) =
    ImportExecutor.executeImport(summary, options)
