/*
 * Returns a new array of the four rectangle shape types on each call, serving as the pool
 * ArrayPicker samples from.
 */
package obvilix

import shape.ShapeLine

internal object RectAssetsSupplier : () -> Array<ShapeLine.ShapeType> {
    override fun invoke(): Array<ShapeLine.ShapeType> {
        return arrayOf(
            ShapeLine.ShapeType.rect,
            ShapeLine.ShapeType.doubleRect,
            ShapeLine.ShapeType.doubleRectFirstPunctuated,
            ShapeLine.ShapeType.doubleRectSecondPunctuated,
        )
    }
}
