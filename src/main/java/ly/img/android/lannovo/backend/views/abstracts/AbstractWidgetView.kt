package ly.img.android.lannovo.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet

/** A widget of the editor's chrome (tab bar, buttons): a state view laid out by its own layout. */
open class AbstractWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AbstractStateView(context, attrs, defStyleAttr)
