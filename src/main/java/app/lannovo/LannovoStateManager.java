package app.lannovo;

import ly.img.android.lannovo.backend.model.state.manager.a_2;

import product.Product;

/**
 * Builds the LANNOVO state manager and passes mainThreadOnly on once the superclass exists.
 */
public final class LannovoStateManager extends a_2 {
    public LannovoStateManager(boolean mainThreadOnly) {
        super(Product.LANNOVO);
        a1(mainThreadOnly);
    }
}
