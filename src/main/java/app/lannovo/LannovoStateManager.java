package app.lannovo;

import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings;
import ly.img.android.lannovo.backend.model.state.manager.SettingsList;

import product.Product;

/**
 * Builds the LANNOVO state manager and passes mainThreadOnly on once the superclass exists.
 */
public final class LannovoStateManager extends SettingsList {
    public LannovoStateManager(boolean mainThreadOnly) {
        super(Product.LANNOVO);
        setMainThreadOnly(mainThreadOnly);
        // The photo editor's export settings serve as its SaveSettings.
        getSettingsModel(PhotoEditorSaveSettings.class);
    }
}
