/*
 * Sorts BeliHeadModel and HutangModel objects together by tanggal, descending; any other type is
 * compared with an empty string in place of its tanggal.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel

internal class TanggalDescendingComparator : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val ta = when (a) { is BeliHeadModel -> a.tanggal; is HutangModel -> a.tanggal; else -> "" }
        val tb = when (b) { is BeliHeadModel -> b.tanggal; is HutangModel -> b.tanggal; else -> "" }
        return compareValues(tb, ta)
    }
}
