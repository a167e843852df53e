/*
 * Maps option and colour names to string ids. Several names share one id: the sticker and text
 * design palettes reuse the brush colour strings. So editing such a string changes its title in
 * all three places. Only customColor, transparent, violet and lightYellow have strings of their
 * own outside the brush set.
 */
package resources

/** String ids used as option titles. */
object ColorResources {
    /**
     * These first three titles name tool options, not colours.
     */
    const val bgRemoval = R.string.option_bg_removal
    const val videoOption = R.string.option_video
    const val audioOptionTitle = R.string.audio_option_title
    const val noColorTitle = R.string.brush_color_no_color
    const val whiteTitle = R.string.brush_color_white
    const val grayTitle = R.string.brush_color_gray
    const val blackTitle = R.string.brush_color_black
    const val lightBlueTitle = R.string.brush_color_light_blue
    const val blueTitle = R.string.brush_color_blue
    const val purpleTitle = R.string.brush_color_purple
    const val orchidTitle = R.string.brush_color_orchid
    const val pinkTitle = R.string.brush_color_pink
    const val redTitle = R.string.brush_color_red
    const val orangeTitle = R.string.brush_color_orange
    const val goldTitle = R.string.brush_color_gold
    const val yellowTitle = R.string.brush_color_yellow
    const val limeTitle = R.string.brush_color_lime
    const val lightGreenTitle = R.string.brush_color_light_green
    const val turquoiseTitle = R.string.brush_color_turquoise
    const val colorPicker = R.string.brush_color_picker
    // stickers: the sticker colour names (plain spelling)
    const val customColor = R.string.sticker_color_custom
    const val transparent = R.string.sticker_color_transparent
    const val white = whiteTitle
    const val gray = grayTitle
    const val black = blackTitle
    const val lightBlue = lightBlueTitle
    const val blue = blueTitle
    const val purple = purpleTitle
    const val orchid = orchidTitle
    const val pink = pinkTitle
    const val red = redTitle
    const val orange = orangeTitle
    const val gold = goldTitle
    const val yellow = yellowTitle
    const val lime = limeTitle
    /**
     * green resolves to the brush's light green string; no separate green string exists here.
     */
    const val green = lightGreenTitle
    const val turquoise = turquoiseTitle
    const val defaultStickerColor = customColor
    // text designs: the other colour names of their palette
    const val grey = grayTitle
    /**
     * violet and lightYellow appear only in the text design palette.
     */
    const val violet = R.string.text_design_color_violet
    const val lightYellow = R.string.text_design_color_light_yellow
    const val lightGreen = lightGreenTitle
}
