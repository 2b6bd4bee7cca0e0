/*
 * The public constructors allow two shapes: a filter with a title resource and no genre, or a
 * genre with title resource 0, the GENRE filter and the html5 source.
 */
package com.vk.dto.common.data

import com.vk.dto.games.GameGenre

/** Which apps a catalog lists: a filter (with its title) or a genre. */
class CatalogInfo private constructor(val titleRes: Int, val filterType: FilterType, val source: String, val genre: GameGenre?) {
    enum class FilterType { RECOMMENDED, INSTALLED, GENRE }

    constructor(titleRes: Int, filterType: FilterType, source: String) : this(titleRes, filterType, source, null)

    constructor(genre: GameGenre) : this(0, FilterType.GENRE, "html5", genre)
}
