/*
 * True once the activity is finishing or destroyed; either state alone is enough.
 */
package com.vk.core.extensions

import android.app.Activity

fun Activity.isFinishingOrDestroyed() = isFinishing || isDestroyed
