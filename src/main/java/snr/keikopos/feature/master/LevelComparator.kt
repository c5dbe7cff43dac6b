/*
 * Orders users by level text, treating a null level as an empty string, which sorts first.
 */
package snr.keikopos.feature.master

import java.util.Comparator

import snr.keikopos.models.UsersModel

internal class LevelComparator : Comparator<UsersModel> {
    override fun compare(a: UsersModel, b: UsersModel): Int = compareValues(a.level.orEmpty(), b.level.orEmpty())
}
