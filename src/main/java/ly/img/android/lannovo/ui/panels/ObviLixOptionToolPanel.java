/*
 * Shows the options for a selected ObviLixLayerSettings layer: a toolbar list of ObviLixItem
 * designs and an optional row of quick options. Attaching binds both lists and caches the selected
 * layer, and refresh() updates that cache while the selection stays such a layer. A toolbar click
 * swaps the layer's TextLayout and gives it a new seed. A quick option click maps item ids 0 to 5
 * to inversion, bringing the layer to front, deleting, undo, redo and opening another tool. Some
 * actions use the cached layer and others re-read the current selection through
 * getObviLixSettings().
 */
package ly.img.android.lannovo.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;

import datasource.DataSourceIdItemList;

import commonres.CommonIds;

import java.util.ArrayList;

import ly.img.android.lannovo.backend.model.state.AbsLayerSettings;
import ly.img.android.lannovo.backend.model.state.AssetConfig;
import ly.img.android.lannovo.backend.model.state.LayerListSettings;
import ly.img.android.lannovo.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.lannovo.backend.model.state.manager.Settings;
import ly.img.android.lannovo.backend.model.state.manager.StateHandler;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.model.state.UiConfigObviLix;
import ly.img.android.lannovo.ui.model.state.UiStateMenu;
import ly.img.android.lannovo.ui.model.state.UiStateObviLix;
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem;
import ly.img.android.lannovo.ui.panels.item.ObviLixItem;
import ly.img.android.lannovo.ui.panels.item.ToggleableThumbnailItem;
import ly.img.android.lannovo.ui.widgets.HorizontalListView;
import ly.img.android.lannovo.utils.AnimatorEndListener;

import obvilix.TextLayout;

import textdesignres.ObviLixIds;
import textdesignres.ObviLixLayouts;

public class ObviLixOptionToolPanel extends AbstractToolPanel {

  public static final String TOOL_ID = "imgly_tool_text_design_options";

  private static final int layoutId = ObviLixLayouts.obviLixOptionToolPanel;

  private LayerListSettings layerListSettings;
  private UiConfigObviLix uiConfig;
  private AssetConfig assetConfig;
  private UiStateObviLix uiState;
  /**
   * Cached selected layer. It is null until onAttached finds an ObviLixLayerSettings selection,
   * and refresh() leaves it unchanged when the selection is some other layer type.
   */
  private ObviLixLayerSettings obviLixSettings;
  private HorizontalListView optionList;
  private HorizontalListView quickOptionList;
  private DataSourceIdItemList<ObviLixItem> designItems;
  private ItemListAdapter toolbarAdapter;
  private ItemListAdapter quickOptionAdapter;
  private ArrayList<AbstractOptionItem> quickOptions;

  @Keep
  public ObviLixOptionToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    // Every model is fetched once here. obviLixSettings is only set once the panel is attached.
    layerListSettings = getStateHandler().getStateModel(LayerListSettings.class);
    uiConfig = getStateHandler().getStateModel(UiConfigObviLix.class);
    assetConfig = getStateHandler().getStateModel(AssetConfig.class);
    uiState = getStateHandler().getStateModel(UiStateObviLix.class);
  }

  /**
   * Only LayerListSettings is named as the settings model that this panel's history covers.
   */
  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    return new Class[]{
      LayerListSettings.class,
    };
  }

  @Override
  protected int getLayoutResource() {
    return layoutId;
  }

  @Override
  protected Animator createShowAnimator(View contentView) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(ObjectAnimator.ofFloat(optionList, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(quickOptionList, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(optionList, "translationY", optionList.getHeight(), 0f),
      ObjectAnimator.ofFloat(quickOptionList, "translationY", quickOptionList.getHeight(), 0f));
    animatorSet.addListener(new AnimatorEndListener(optionList, quickOptionList));
    animatorSet.setDuration(ANIMATION_DURATION);

    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View contentView) {
    AnimatorSet animatorSet = new AnimatorSet();

    animatorSet.playTogether(ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(contentView, "translationY", 0f, optionList.getHeight()));
    animatorSet.addListener(new AnimatorEndListener(contentView));
    animatorSet.setDuration(ANIMATION_DURATION);

    return animatorSet;
  }

  @Override
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);

    // designItems feeds both the toolbar adapter and the lookup by id in setSelection().
    designItems = uiConfig.getObviLixList();

    optionList = view.findViewById(CommonIds.optionList);
    quickOptionList = view.findViewById(ObviLixIds.quickOptionList);

    toolbarAdapter = new ItemListAdapter();
    toolbarAdapter.setData(designItems);
    toolbarAdapter.setOnItemClickListener(new OptionItemClickListener());

    // The layer must be cached before setSelection() is called. setSelection() does nothing while
    // obviLixSettings is null, and it uses the toolbarAdapter and optionList set above.
    if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();
    }

    setSelection();

    // The quick option row is optional in the layout. Without it, quickOptions and
    // quickOptionAdapter stay unset.
    if (quickOptionList != null) {
      quickOptions = createQuickOptionList();
      quickOptionAdapter = new ItemListAdapter();
      quickOptionAdapter.setData(quickOptions);
      quickOptionAdapter.setOnItemClickListener(new QuickOptionClickListener());
      quickOptionList.setAdapter(quickOptionAdapter);

      // The inversion toggle starts matching the selected layer's current inverted state, off
      // without a text design layer.
      for (final AbstractOptionItem item : quickOptions) {
        if (item instanceof ToggleableThumbnailItem) {
          ((ToggleableThumbnailItem) item).setActive(obviLixSettings != null && obviLixSettings.isInverted());
        }
      }

    }

    if (optionList != null) {
      optionList.setAdapter(toolbarAdapter);
    }
  }

  /**
   * Reads the live selection, not the cached field. When no ObviLixLayerSettings is selected,
   * nothing is moved or saved.
   */
  public void bringLayerToFront() {
    ObviLixLayerSettings layerSettings = getObviLixSettings();
    if (layerSettings != null) {
      layerListSettings.bringToFront(layerSettings);
      saveLocalState();
    }
  }

  public void openObviLixMenu() {
    getMenuState().openTool("imgly_tool_text_design");
  }

  /**
   * Removes the selected layer and finishes with saveEndState(), while bringLayerToFront() and the
   * toolbar click use saveLocalState().
   */
  public void deleteLayer() {
    ObviLixLayerSettings layerSettings = getObviLixSettings();
    if (layerSettings != null) {
      layerListSettings.removeLayer(layerSettings);
      saveEndState();
    }
  }

  @Override
  protected int onBeforeDetach(View view, boolean addSettingsToHistory) {
    AbsLayerSettings layerSettings = getObviLixSettings();

    if (layerSettings != null) {
      layerSettings.setInEditMode(false);
    }

    return super.onBeforeDetach(view, addSettingsToHistory);
  }

  @Override
  protected void onDetached() {

  }

  /**
   * Returns the current selection when it is an ObviLixLayerSettings, else null. Unlike the
   * obviLixSettings field, it is read fresh on every call.
   */
  public ObviLixLayerSettings getObviLixSettings() {
    AbsLayerSettings layerSettings = layerListSettings.getSelectedLayer();

    if (layerSettings instanceof ObviLixLayerSettings) {
      return (ObviLixLayerSettings) layerSettings;
    }

    return null;
  }

  @Override
  public void refresh() {
    // If the selection is no longer a text design layer, the previous obviLixSettings and list
    // selection are kept.
    if (layerListSettings.getSelectedLayer() instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) layerListSettings.getSelectedLayer();

      setSelection();
    }
  }

  protected UiStateMenu getMenuState() {
    return getStateHandler().getStateModel(UiStateMenu.class);
  }

  protected void setSelection() {
    // Selects the toolbar item whose id equals the layer's sticker config id and scrolls it into
    // view.
    if (obviLixSettings != null) {
      String id = obviLixSettings.getRequireStickerConfig().getId();
      ObviLixItem item = designItems.findById(id);
      toolbarAdapter.setSelectedItem(item);
      optionList.scrollItemToVisibleArea(item);
    }
  }

  /**
   * Does nothing without a text design layer. The flag is flipped on the layer first and then
   * mirrored into the item before it is redrawn.
   */
  public void toggleQuickOption(ToggleableThumbnailItem item) {
    if (obviLixSettings != null) {
      // Example: an uninverted layer becomes inverted and the item becomes active. Only the row at
      // getIndexOf(item) is redrawn.
      obviLixSettings.setInverted(!obviLixSettings.isInverted());
      item.setActive(obviLixSettings.isInverted());
      quickOptionAdapter.notifyItemChanged(quickOptionAdapter.getIndexOf(item));
    }
  }

  /**
   * Returns the UI config's quick option list. onAttached calls it only when the quick option row
   * exists.
   */
  protected ArrayList<AbstractOptionItem> createQuickOptionList() {
    return uiConfig.getQuickOptionList();
  }

  /**
   * Applies a toolbar design to the selected layer by resolving the item against the registered
   * TextLayout assets.
   */
  public class OptionItemClickListener implements ItemListAdapter.OnItemClickListener<ObviLixItem> {
    @Override
    public void onItemClick(ObviLixItem item) {
      ObviLixLayerSettings settings = getObviLixSettings();
      TextLayout textLayout = item.resolveTextLayout(assetConfig.getAssetList(TextLayout.class));

      // Nothing changes unless a layer is selected and the item also resolves to a TextLayout.
      if (settings != null && textLayout != null) {
        uiState.setObviLixId(textLayout.getIdentifier());
        settings.setStickerConfig(textLayout);
        // Every click sets a new seed from System.nanoTime(). Picking the same design twice
        // therefore still gives the layer a different seed.
        settings.setSeed(System.nanoTime());
        saveLocalState();
      }
    }
  }

  /**
   * Dispatches on the item's numeric id. Ids outside 0 to 5 are ignored.
   */
  public class QuickOptionClickListener implements ItemListAdapter.OnItemClickListener<AbstractOptionItem> {
    @Override
    public void onItemClick(AbstractOptionItem item) {
      // Option ids of the quick option list
      switch (item.getId()) {
        case 0:
          // Id 0 is cast to ToggleableThumbnailItem, so the item with that id must be of that type
          // or the cast throws ClassCastException.
          toggleQuickOption((ToggleableThumbnailItem) item);
          break;

        case 1:
          bringLayerToFront();
          break;

        case 2:
          deleteLayer();
          break;

        case 3:
          undoLocalState();
          break;

        case 4:
          redoLocalState();
          break;

        case 5:
          openObviLixMenu();
          break;

        default:
          break;
      }
    }
  }
}
