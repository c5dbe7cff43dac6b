/*
 * Suspends to fetch the company record through the perusahaan DAO.
 */
package snr.keikopos.feature.laporan.generator

import snr.keikopos.db.DatabaseHelper

internal suspend fun loadPerusahaan() =
    DatabaseHelper.database.perusahaanDao().getPerusahaan()
