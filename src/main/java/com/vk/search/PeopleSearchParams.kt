/*
 * Holds the people-search filters with their starting values: gender and both age bounds start at
 * 0 (genderAny, anyAge) and relationship at Relation.NONE.
 */
package com.vk.search

import com.dalsaza.lite.Relation

/** Filters of a people search: gender, age range and relationship. */
class PeopleSearchParams {
    var gender = genderAny
    var ageFrom = anyAge
    var ageTo = anyAge
    var relationship: Relation = defaultRelation

    companion object {
        const val genderAny = 0
        const val genderFemale = 1
        const val genderMale = 2
        const val anyAge = 0
        const val minAge = 14
        /**
         * With ageOffset 13, age 14 is spinner index 1 and age 80 is index 67.
         */
        const val maxAge = 80
        /** Spinner index of an age is age - ageOffset (index 0 is "any"). */
        const val ageOffset = minAge - 1
        val defaultRelation = Relation.NONE
    }
}
