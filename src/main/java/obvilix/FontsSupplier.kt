/*
 * Hands back the owner's placeholders array as the font source.
 */
package obvilix

import font.Font

internal class FontsSupplier(private val owner: TextLayout) : () -> Array<Font> {

    override fun invoke(): Array<Font> = owner.placeholders
}
