package com.dalsaza.lite

/** Relationship status as the API numbers it, with its label. */
enum class Relation(val id: Int, val title: Int) {
    NONE(0, R.string.relation_any),
    SINGLE(1, R.string.relation_single),
    IN_RELATIONSHIP(2, R.string.relation_in_relationship),
    ENGAGED(3, R.string.relation_engaged),
    MARRIED(4, R.string.relation_married),
    ACTIVELY_SEARCHING(6, R.string.relation_searching)
}
