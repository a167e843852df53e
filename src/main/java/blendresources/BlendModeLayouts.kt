package blendresources

import resources.R

/** Row layout of the blend mode items. */
object BlendModeLayouts {
    const val LAYOUT_BLEND_MODE = R.layout.editor_list_item_blend_mode
}
