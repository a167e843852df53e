/*
 * Checks that the editor applies the configured landscape orientation and theme when it starts.
 */
package ly.img.android.lannovo.ui.activity

import android.content.pm.ActivityInfo
import ly.img.android.lannovo.ui.model.state.UIConfigScreenOrientation
import ly.img.android.lannovo.ui.model.state.UiConfigTheme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrientationAndThemeTest {
    @Test
    fun editorAppliesOrientationAndTheme() {
        val editor = EditorTesting.startEditor {
            // The orientation mode's setter is private, so it is set by reflection; the theme has
            // a public setter.
            EditorTesting.setValue(it.getSettingsModel(UIConfigScreenOrientation::class.java), "mode", UIConfigScreenOrientation.Mode.LANDSCAPE)
            it.getSettingsModel(UiConfigTheme::class.java).theme = R.style.Theme_AppCompat_Light_NoActionBar
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.requestedOrientation)
        assertEquals(R.style.Theme_AppCompat_Light_NoActionBar, editor.themeResId)
    }
}
