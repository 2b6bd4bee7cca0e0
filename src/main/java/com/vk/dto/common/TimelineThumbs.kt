package com.vk.dto.common

/** A sprite sheet of a video's frames: countTotal frames of frameWidth x frameHeight, countPerRow a row. */
class TimelineThumbs(val url: String?, val frameWidth: Int, val frameHeight: Int, val countPerRow: Int, val countTotal: Int)
