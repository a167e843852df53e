package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import datasource.DataSourceIdItemList;
import lists.AssetList;
import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.ObviLixViewHolder;

import obvilix.TextLayout;
import textdesignresources.ObviLixLayouts;

/**
 * This is a model item for a text design.
 * It contains a thumbnail and an id to identify the text design later
 */
public class ObviLixItem extends IdentifiedOptionItem implements DataSourceIdItemList.IdItem {

  /**
   * Initializes a new ObviLixItem
   *
   * @param identifier      identifier of the text design
   * @param titleResId      string resource id of the name
   * @param thumbnailSource the thumbnail source
   */
  public ObviLixItem(String identifier, int titleResId, ImageSource thumbnailSource) {
    // The title is resolved through the context holder during construction, so a context must
    // already be set.
    super(identifier, titleResId, thumbnailSource);
  }

  /**
   * Adds no parcel fields, so only the identifier and base fields are read back.
   */
  protected ObviLixItem(Parcel in) {
    super(in);
  }

  public static final Creator<ObviLixItem> CREATOR = new Creator<ObviLixItem>() {
    @Override
    public ObviLixItem createFromParcel(Parcel in) {
      return new ObviLixItem(in);
    }

    @Override
    public ObviLixItem[] newArray(int size) {
      return new ObviLixItem[size];
    }
  };

  @Override
  public String getId() {
    return getIdentifier();
  }

  /** The design of this item among [layouts], null when it is not there. */
  public TextLayout resolveTextLayout(AssetList<TextLayout> layouts) {
    return layouts.getById(getIdentifier());
  }

  @Override
  public boolean isSelectable() {
    // Always selectable. The inherited equals compares identifiers within this exact class only.
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public int getLayout() {
    return ObviLixLayouts.TEXT_DESIGN;
  }

  @Override
  public Class<? extends ItemListAdapter.ItemViewHolder> getViewHolderClass() {
    return ObviLixViewHolder.class;
  }

}
