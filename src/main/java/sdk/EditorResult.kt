/*
 * Keeps an editor session's outcome as extras of one Intent. Builder writes the status when
 * constructed and the other values through chained setters. The getters read each extra anew on
 * every access, so changing the intent afterwards changes what they return.
 */
package sdk

import android.content.Intent
import android.net.Uri
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import product.Product

/** What an editor session ended with, carried in the result intent's extras. */
class EditorResult(val intent: Intent) {
    enum class Status { CANCELED, EXPORT_DONE, DONE_WITHOUT_EXPORT }

    /**
     * A missing status reads as CANCELED; a stored name that matches no constant makes valueOf
     * throw.
     */
    val status: Status
        get() = Status.valueOf(intent.getStringExtra(STATUS) ?: Status.CANCELED.name)

    /**
     * Stored by enum name, so a missing extra gives null, while an unknown name throws.
     */
    val product: Product?
        get() = intent.getStringExtra(PRODUCT)?.let { Product.valueOf(it) }

    val sourceUri: Uri?
        get() = intent.getParcelableExtra(SOURCE_URI)

    val resultUri: Uri?
        get() = intent.getParcelableExtra(RESULT_URI)

    val settingsList: SettingsList?
        get() = intent.getParcelableExtra(SETTINGS_LIST)

    class Builder(val status: Status) {
        val intent = Intent().putExtra(STATUS, status.name)

        fun setProduct(product: Product) = apply { intent.putExtra(PRODUCT, product.name) }
        // A null Uri is stored as a null extra and reads back as null.
        fun setSourceUri(uri: Uri?) = apply { intent.putExtra(SOURCE_URI, uri) }
        fun setResultUri(uri: Uri?) = apply { intent.putExtra(RESULT_URI, uri) }
        fun setSettingsList(settingsList: SettingsList) = apply { intent.putExtra(SETTINGS_LIST, settingsList) }
        fun build() = EditorResult(intent)
    }

    /**
     * The same keys serve Builder and getters; renaming one makes results written with the old key
     * read as absent.
     */
    private companion object {
        const val STATUS = "EDITOR_RESULT_STATUS"
        const val PRODUCT = "EDITOR_RESULT_PRODUCT"
        const val SOURCE_URI = "EDITOR_RESULT_SOURCE_URI"
        const val RESULT_URI = "EDITOR_RESULT_RESULT_URI"
        const val SETTINGS_LIST = "EDITOR_RESULT_SETTINGS_LIST"
    }
}
