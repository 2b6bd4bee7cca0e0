/*
 * Reads every element with getInt; a null array gives null, and an element that isn't a number
 * makes getInt throw.
 */
package com.vk.core.extensions

import org.json.JSONArray

fun JSONArray.toIntArray() = IntArray(length()) { getInt(it) }

fun JSONArray?.toIntList(): List<Int>? = this?.toIntArray()?.toList()
