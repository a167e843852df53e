/*
 * Runs a sticker panel with a horizontal tab list from UiConfigSticker. Below it, the panel shows
 * either a grid of items for an OptionListItem tab or a fragment for a CustomStickerItem tab. A
 * clicked StickerItem, a picked gallery image and an image chosen in a fragment all go to
 * applyStickerAsset(). That method replaces the source of the selected ImageStickerLayerSettings,
 * or adds and selects a new layer. While attached, the panel listens to the tab list and re-clicks
 * the current tab after it changes. Custom fragments are tagged with a shared prefix plus the item
 * identifier, and that tag is how they are found, kept or removed.
 */
package ly.img.android.lannovo.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import apputils.IntentUtils;

import commonres.CommonIds;

import appcontext.ContextHolder;
import core.CoreStrings;
import core.MediaType;

import customstickers.CustomStickerFragment;
import customstickers.CustomStickerListener;

import java.util.List;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.backend.model.state.AbsLayerSettings;
import ly.img.android.lannovo.backend.model.state.AssetConfig;
import ly.img.android.lannovo.backend.model.state.LayerListSettings;
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.lannovo.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.lannovo.backend.model.state.manager.Settings;
import ly.img.android.lannovo.backend.model.state.manager.StateHandler;
import ly.img.android.lannovo.ui.activity.EditorActivity;
import ly.img.android.lannovo.ui.adapter.AdapterItem;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.model.state.UiConfigSticker;
import ly.img.android.lannovo.ui.model.state.UiStateSticker;
import ly.img.android.lannovo.ui.panels.item.AddPersonalStickerItem;
import ly.img.android.lannovo.ui.panels.item.CustomStickerItem;
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem;
import ly.img.android.lannovo.ui.panels.item.OptionListItem;
import ly.img.android.lannovo.ui.panels.item.StickerItem;
import ly.img.android.lannovo.ui.widgets.DraggableExpandView;
import ly.img.android.lannovo.ui.widgets.HorizontalListView;
import ly.img.android.lannovo.utils.AnimatorEndListener;
import ly.img.android.lannovo.utils.DataSourceArrayList;
import ly.img.android.lannovo.utils.ThreadUtils;

import stickerconfig.ImageStickerConfig;

import stickerres.StickerIds;
import stickerres.StickerLayouts;

public class StickerToolPanel extends AbstractToolPanel implements
  ItemListAdapter.OnItemClickListener<IdentifiedOptionItem>, DataSourceArrayList.SelectionListener, CustomStickerListener {

  /**
   * Shared by every instance. onAttached resets its data, type and MIME extra each time, and
   * openImagePicker launches a copy of it.
   */
  public static Intent pickImageIntent = IntentUtils.createPickerIntent(false);
  private static final int layoutId = StickerLayouts.stickerToolPanel;
  /**
   * Set when a StickerItem is applied. It is cleared by applyStickerAsset() only when an existing
   * layer is updated, or by onDetached(). While it is set, further StickerItem clicks are not
   * applied.
   */
  private boolean pendingImagePick = false;
  private HorizontalListView stickerList;
  private RecyclerView recyclerView;
  private DraggableExpandView expandView;
  private FragmentContainerView fragmentContainer;
  private ItemListAdapter stickerAdapter;
  private ItemListAdapter customStickerAdapter;
  /**
   * The image sticker layer selected at attach time, or null. It decides between updating that
   * layer and creating a new one.
   */
  private ImageStickerLayerSettings imageStickerSettings;
  private AssetConfig assetConfig;
  private LayerListSettings layerListSettings;
  private UiConfigSticker uiConfig;
  private UiStateSticker uiState;

  @Keep
  public StickerToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    assetConfig = stateHandler.getStateModel(AssetConfig.class);
    layerListSettings = stateHandler.getStateModel(LayerListSettings.class);
    uiConfig = stateHandler.getStateModel(UiConfigSticker.class);
    uiState = stateHandler.getStateModel(UiStateSticker.class);
  }

  /**
   * Returns the current selection as ImageStickerLayerSettings, or null when nothing is selected
   * or the selection is another layer type.
   */
  private ImageStickerLayerSettings getStickerLayerSettings() {
    AbsLayerSettings currentSettings = layerListSettings.getSelectedLayer();
    if (currentSettings instanceof ImageStickerLayerSettings) {
      return (ImageStickerLayerSettings) currentSettings;
    } else {
      return null;
    }
  }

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
  protected void onAttached(Context context, View view) {
    super.onAttached(context, view);
    // Custom fragments left from an earlier attach are removed synchronously, before any new one
    // can be added under the same tag.
    removeCustomFragments();

    pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    pickImageIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

    imageStickerSettings = getStickerLayerSettings();


    recyclerView = view.findViewById(StickerIds.stickerGrid);
    stickerList = view.findViewById(CommonIds.optionList);
    expandView = view.findViewById(StickerIds.expandView);
    fragmentContainer = view.findViewById(StickerIds.fragmentContainer);
    // The panel stays registered on this list until onDetach() removes the callback.
    DataSourceArrayList list = uiConfig.getStickerLists();
    list.addCallback(this);

    if (stickerList != null) {
      stickerAdapter = new ItemListAdapter();
      stickerAdapter.setData(list);
      stickerAdapter.setOnItemClickListener(this);
      stickerList.setAdapter(stickerAdapter);
    }

    // customStickerAdapter gets no data here. An OptionListItem click fills it with that
    // category's children.
    if (recyclerView != null) {
      customStickerAdapter = new ItemListAdapter();
      customStickerAdapter.setOnItemClickListener(this);
      recyclerView.setAdapter(customStickerAdapter);
    }

    // Start at the remembered tab and fall back to the first category item
    int position = 0;
    AdapterItem item = stickerAdapter.getItemAt(uiState.getTabPosition());
    // If the remembered tab is a category (OptionListItem or CustomStickerItem), the loop is
    // skipped. Otherwise it scans from index 0. Example: tab 3 holds a StickerItem, index 0 an
    // AddPersonalStickerItem and index 1 an OptionListItem, so the scan stops on index 1 with
    // position at 2.
    while (item != null && (!(item instanceof OptionListItem) && !(item instanceof CustomStickerItem)) && position < stickerAdapter.getItemCount()) {
      item = stickerAdapter.getItemAt(position);
      position++;
    }

    if (item != null) {
      stickerAdapter.performClick(item);
      stickerAdapter.setSelectedItem(item);
    }

  }

  @Override
  protected int onBeforeDetach(View view, boolean addSettingsToHistory) {
    // The layer selection is cleared only when the settings go to history. Otherwise the current
    // selection stays.
    if (addSettingsToHistory) {
      layerListSettings.setSelected(null);
    }
    return super.onBeforeDetach(view, addSettingsToHistory);
  }

  /**
   * Creates the layer through the StateHandler, adds it and selects it before saving a local
   * state, so the new layer is the selection when the state is saved.
   */
  public void createStickerLayer(final ImageStickerConfig asset) {
    SpriteLayerSettings layerSettings =
            getStateHandler().createLayerSettings(ImageStickerLayerSettings.class, asset);

    layerListSettings.addLayer(layerSettings);
    layerListSettings.setSelected(layerSettings);

    saveLocalState();
  }

  @Override
  protected Animator createShowAnimator(View contentView) {
    AnimatorSet animatorSet = new AnimatorSet();

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(stickerList, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(expandView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(stickerList, "translationY", stickerList.getHeight(), 0f),
      ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0f));
    animatorSet.addListener(new AnimatorEndListener(stickerList, expandView));
    animatorSet.setDuration(ANIMATION_DURATION);

    return animatorSet;
  }

  @Override
  protected Animator createExitAnimator(View contentView) {
    AnimatorSet animatorSet = new AnimatorSet();

    animatorSet.playTogether(
            ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(contentView, "translationY", 0f, stickerList.getHeight()));
    animatorSet.addListener(new AnimatorEndListener(contentView));
    animatorSet.setDuration(ANIMATION_DURATION);

    return animatorSet;
  }

  @Override
  public void onDetach() {
    notifyCustomFragments();
    removeCustomFragments();
    uiConfig.getStickerLists().removeCallback(this);
  }

  @Override
  protected void onDetached() {
    // Cleared so that the next attach accepts sticker clicks again.
    pendingImagePick = false;
  }

  public void applyStickerAsset(ImageStickerConfig sticker) {
    // With no image sticker layer selected at attach time, a new layer is created. Otherwise the
    // selected layer's source is replaced asynchronously.
    if (imageStickerSettings == null) {
      createStickerLayer(sticker);
    } else {
      imageStickerSettings.setStickerSourceAsync(sticker);
      // For a sticker whose option mode is NO_OPTIONS, both the solid and colorize colors of the
      // reused layer are reset to 0.
      if (ImageStickerConfig.OptionMode.NO_OPTIONS.equals(sticker.getOptionMode())) {
        imageStickerSettings.setSolidColor(0);
        imageStickerSettings.setColorizeColor(0);
      }
      pendingImagePick = false;
    }

    // The expand view, when the layout has one, is minimized after either path.
    if (expandView != null) {
      expandView.minimize();
    }
  }

  /**
   * Re-runs the click and selection of the current tab only when exactly that position changed, so
   * its content is rebuilt from the new item.
   */
  private void onStickerItemChanged(int position) {
    if (uiState.getTabPosition() == position) {
      stickerAdapter.performClickAt(position);
      stickerAdapter.setSelectionAt(position);
    }
  }

  private void onStickerRangeChanged(int positionStart, int positionEnd) {
    // The range is half open. For positionStart 2 and positionEnd 5, tab 4 is re-clicked but tab 5
    // is not.
    if (uiState.getTabPosition() >= positionStart && uiState.getTabPosition() < positionEnd) {
      stickerAdapter.performClickAt(uiState.getTabPosition());
      stickerAdapter.setSelectionAt(uiState.getTabPosition());
    }
  }

  @Override
  public void onItemClick(IdentifiedOptionItem item) {
    // Branches are tried in this order: StickerItem, AddPersonalStickerItem, OptionListItem,
    // CustomStickerItem. Any other item is ignored.
    if (!pendingImagePick && item instanceof StickerItem) {
      // The flag is set before applying, so a second StickerItem click is not applied while it
      // stays set.
      pendingImagePick = true;
      applyStickerAsset(((StickerItem) item).resolveAsset(assetConfig.getAssetList(ImageStickerConfig.class)));
    } else if (item instanceof AddPersonalStickerItem) {
      openImagePicker();
    } else if (item instanceof OptionListItem) {
      // Show the stickers of the selected category
      recyclerView.setVisibility(View.VISIBLE);
      // Category tabs show the grid and hide the fragment container.
      fragmentContainer.setVisibility(View.GONE);
      // Passing null removes every tagged custom fragment, because no fragment is to be kept.
      removeOtherCustomFragments(null);

      int position = stickerAdapter.getIndexOf(item);
      uiState.setTabPosition(position);
      // The grid is scrolled back to the top before the new category's children replace its data.
      recyclerView.scrollToPosition(0);

      customStickerAdapter.setData(((OptionListItem) item).getChildren());

      if (expandView != null) {
        // The collapse is posted to the view's message queue rather than run inside the click.
        expandView.post(new Runnable() {
          @Override
          public void run() {
            collapseExpandView();
          }
        });
      }
    } else if (item instanceof CustomStickerItem) {
      // An existing fragment for this identifier is reused and shown. Otherwise a new one is
      // created from the item's fragment class.
      CustomStickerFragment customFragment = findCustomFragment(item.getIdentifier());

      recyclerView.setVisibility(View.GONE);
      fragmentContainer.setVisibility(View.VISIBLE);

      int position = stickerAdapter.getIndexOf(item);
      uiState.setTabPosition(position);

      if (customFragment == null) {
        Class<? extends CustomStickerFragment> fragmentClass = ((CustomStickerItem) item).getFragmentClass();
        try {
          // Class.newInstance() needs an accessible no-argument constructor. Any exception is only
          // printed, and no fragment is added.
          customFragment = fragmentClass.newInstance();
          customFragment.setListener(this);

          // The tag is the shared prefix plus the item identifier, which findCustomFragment() uses
          // to find the fragment again.
          getSupportFragmentManager()
              .beginTransaction().add(StickerIds.fragmentContainer, customFragment, "CUSTOM_STICKERS_FRAGMENT_TAG" + item.getIdentifier())
              .commitAllowingStateLoss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        getSupportFragmentManager().beginTransaction().show(customFragment).commitAllowingStateLoss();
      }

      // Every other tagged custom fragment is removed, leaving only the one for this tab.
      removeOtherCustomFragments(customFragment);

      if (expandView != null) {
        expandView.post(new Runnable() {
          @Override
          public void run() {
            collapseExpandViewForCustom();
          }
        });
      }
    }
  }


  protected void openImagePicker() {
    // Launches a copy of the shared intent. The result arrives in handleImagePickResult() through
    // the activity's callback.
    EditorActivity activity = getActivity();
    final Intent intent = new Intent(pickImageIntent);
    try {
      activity.startForResult(intent, (resultCode, data) -> handleImagePickResult(resultCode, data));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(ContextHolder.getContext(), CoreStrings.pickerNotFound, Toast.LENGTH_LONG).show();
    }
  }

  private void collapseExpandView() {
    expandView.collapse();
  }

  private void collapseExpandViewForCustom() {
    expandView.collapse();
  }

  private void handleImagePickResult(int resultCode, Intent data) {
    // Only RESULT_OK is handled. A cancel or any other code does nothing.
    if (resultCode == Activity.RESULT_OK) {
      // The returned URI must classify as MediaType.IMAGE. Other media get a toast.
      boolean isImage = MediaType.fromUri(data.getData()) == MediaType.IMAGE;

      if (isImage) {
        final ImageStickerConfig source = ImageStickerConfig.fromUri(data.getData());
        StateHandler stateHandler = getStateHandler();
        // The image is registered both as an asset and as a personal sticker item, then applied on
        // the main thread.
        stateHandler.getStateModel(AssetConfig.class).addAssets(source);
        stateHandler.getStateModel(UiConfigSticker.class).addPersonalSticker(StickerItem.fromAsset(source));

        ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
          @Override
          public void run() {
            applyStickerAsset(source);
          }
        });
      } else {
        Toast.makeText(ContextHolder.getContext(), CoreStrings.notAnImage, Toast.LENGTH_LONG).show();
      }

    }
  }

  @Override
  public void onListChanged(List list) { }

  @Override
  public void onItemChanged(List list, int position) {
    // Re-select after a short delay
    stickerList.postDelayed(() -> {
      // Runs after 100 ms. Only a change at the current tab's position, as read at that time,
      // causes a re-click.
      onStickerItemChanged(position);
    }, 100);
  }

  @Override
  public void onItemRemoved(List list, int position) { }

  @Override
  public void onItemAdded(List list, int position) { }

  @Override
  public void onItemRangeAdded(List list, int positionStart, int positionEnd) { }

  @Override
  public void onItemRangeRemoved(List list, int positionStart, int positionEnd) { }

  @Override
  public void onItemReplaced(List list, int position) { }

  @Override
  public void onCustomStickerSelected(ImageSource imageSource) {
    // Unlike a gallery pick, an image from a fragment is only added as an asset, not as a personal
    // sticker item, before it is applied on the main thread.
    final ImageStickerConfig source = ImageStickerConfig.fromImageSource(imageSource);
    StateHandler stateHandler = getStateHandler();
    stateHandler.getStateModel(AssetConfig.class).addAssets(source);
    ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
      @Override
      public void run() {
        applyStickerAsset(source);
      }
    });
  }

  @Override
  public void onItemRangeChanged(List list, int positionStart, int positionEnd) {
    // Re-select after a short delay
    stickerList.postDelayed(() -> {
      // The range is checked against the tab position at the time the delayed runnable runs, not
      // when the change was reported.
      onStickerRangeChanged(positionStart, positionEnd);
    }, 100);
  }

  private void notifyCustomFragments() {
    // Let the custom sticker fragments know that the panel goes away
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      if (fragment instanceof CustomStickerFragment) {
        ((CustomStickerFragment) fragment).onPanelDetach();
      }
    }
  }

  /**
   * Removes every fragment whose tag contains the shared prefix, except foundFragment. One
   * transaction is created only when something needs removing, and commit() schedules it instead
   * of running it at once.
   */
  private void removeOtherCustomFragments(Fragment foundFragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    List<Fragment> fragments = fragmentManager.getFragments();
    FragmentTransaction transaction = null;
    for (Fragment fragment : fragments) {
      if (fragment != foundFragment && fragment.getTag() != null &&
          fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
        if (transaction == null) {
          transaction = fragmentManager.beginTransaction();
        }
        transaction.remove(fragment);
      }
    }

    if (transaction != null) {
      transaction.commit();
    }
  }

  /**
   * Removes every tagged custom fragment. Unlike removeOtherCustomFragments(), it uses
   * commitNowAllowingStateLoss(), so the fragments are gone before the caller continues.
   */
  private void removeCustomFragments() {
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    FragmentTransaction transaction = null;
    for (Fragment fragment : fragments) {
      if (fragment.getTag() != null && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
        if (transaction == null) {
          transaction = getSupportFragmentManager().beginTransaction();
        }
        transaction.remove(fragment);
      }
    }


    if (transaction != null) {
      transaction.commitNowAllowingStateLoss();
    }
  }

  /**
   * Looks up the fragment by its tag and casts it. A fragment under that tag that is not a
   * CustomStickerFragment would make the cast throw.
   */
  private CustomStickerFragment findCustomFragment(String identifier) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("CUSTOM_STICKERS_FRAGMENT_TAG" + identifier);
    return fragment == null ? null : (CustomStickerFragment) fragment;
  }

}
