/*
 * Maps each dashboard period onto a monitor preset; the when is an expression without else, so a
 * new DashboardPeriod value breaks compilation until it gets a mapping here.
 */
package snr.keikopos.feature.operasional

import snr.keikopos.feature.sections.dashboard.DashboardPeriod
import snr.keikopos.shared.operasional.PresetPeriode

/**
 * Memetakan periode dashboard ke preset periode pemantau operasional.
 */
fun presetDariPeriodeDashboard(periode: DashboardPeriod): PresetPeriode =
    when (periode) {
        DashboardPeriod.TODAY -> PresetPeriode.HARI_INI
        DashboardPeriod.THIS_WEEK -> PresetPeriode.TUJUH_HARI
        DashboardPeriod.THIS_MONTH -> PresetPeriode.BULAN_INI
        DashboardPeriod.THIS_YEAR -> PresetPeriode.TAHUN_INI
        DashboardPeriod.CUSTOM -> PresetPeriode.BEBAS
    }
