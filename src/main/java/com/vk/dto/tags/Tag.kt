/*
 * A tag holds its position and target; the target's product, with price and currency, may be null.
 */
package com.vk.dto.tags

/** A mark on a photo at (x, y), fractions of its width and height, naming what is there. */
class Tag(val id: Int, val x: Float, val y: Float, val target: Target) {
    class Target(val title: String, val product: Product?)

    class Product(val price: Long, val currency: String)
}
