/*
 * Extends the celebrate design with an image line above all text lines and puts masked banderoles
 * on some short lines. createLayoutLines picks one of three images, measures the image line, lets
 * the parent build the text lines and then inserts the image at the front. createLine uses a
 * chance roll registered with the shared listeners to choose, for each line, between a masked
 * banderole and the parent's plain line.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.util.AssetUtils
import font.Font
import imagelines.ImageLine
import ly.img.android.lannovo.backend.decoder.ImageSource
import random.ChanceRoll
import random.ListPicker
import random.addToPool
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.words.Words

open class SimpleCelebrateObviLix(parcel: Parcel) : CelebrateObviLix(parcel) {
    constructor() : this(parcelOf(SIMPLE_CELEBRATE_NAME, simpleFontNames))
    init {
        // reset padding from last init
        padding.set(0f,  0f, 0f, 0f)
    }

    val images: List<ImageSource> = listOf(ImageLine.FIRST_IMAGE, ImageLine.SECOND_IMAGE, ImageLine.THIRD_IMAGE)
    private val imageSource = ListPicker { images }.addToPool(listeners)
    private val alternating: ChanceRoll = ChanceRoll(2, 1).addToPool(listeners)

    override fun createLayoutLines(
        lines: ArrayList<Words>,
        maxWidth: Float
    ): MutableList<Line> {

        setImageMode(true)
        val topImage: ImageSource = imageSource.pick()

        // The image line is given maxWidth and half of it, so a width of 400 gives 200; it is
        // measured before it is put first in the list.
        val top = ImageLine(maxWidth, 0.5f * maxWidth, topImage, true)
        top.measure()
        val allLines = super.createLayoutLines(lines, maxWidth)
        allLines.add(0, top)
        return allLines
    }

    override fun createLine(
        words: Words,
        lineIndex: Int,
        maxWidth: Float,
        attributes: TextAttributes
    ): Line {
        val wordCount = words.wordCount()

        if (wordCount < 4) {
            // Lines with fewer than four words are forced onto the rasa font by changing the
            // attributes object that was passed in.
            attributes.setFont(AssetUtils.find(assetConfig, Font::class, "imgly_font_rasa_regular"))
        }
        // The roll happens for every line, before the word-count and mask checks, so each line
        // uses up one roll whichever branch runs. For example, a 15-word line still rolls but
        // always falls through to the parent.
        val mask = alternating.roll()
        return if (wordCount < 13 && !isMasked() && mask) {
            createBanderole(words, BanderoleMode.masked, maxWidth, attributes)
        } else {
            super.createLine(words, lineIndex, maxWidth, attributes)
        }
    }


    companion object {
        const val SIMPLE_CELEBRATE_NAME = "imgly_text_design_celebrate_simple"
        private val simpleFontNames = listOf("imgly_font_amberlight", "imgly_font_rasa_regular")

        @JvmField
        val CREATOR: Parcelable.Creator<SimpleCelebrateObviLix> =
            object : Parcelable.Creator<SimpleCelebrateObviLix> {

                override fun createFromParcel(source: Parcel): SimpleCelebrateObviLix {
                    return SimpleCelebrateObviLix(
                        source
                    )
                }

                override fun newArray(size: Int): Array<SimpleCelebrateObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
