/*
 * Looks up a Font asset for each entry of owner.texts, keeping their order, one font per entry.
 */
package obvilix

import app.util.AssetUtils
import font.Font

internal class FontLoader(private val owner: TextLayout) : () -> Array<Font> {

    override fun invoke(): Array<Font> = Array(owner.texts.size) { index ->
        AssetUtils.find(owner.assetConfig, Font::class, owner.texts[index])
    }
}
