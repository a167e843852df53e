package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.utils.DataSourceArrayList;

import config.ConfigItem;
import lookup.ConfigLookup;
import toolresources.ToolLayouts;

/**
 * OptionListItem is an item that holds a list of {@link StickerItem} children.
 */
public class OptionListItem extends IdentifiedOptionItem {

  /**
   * The constructors fill a new list from the argument, so the caller's list object is never
   * stored here. The children themselves are shared.
   */
  protected final DataSourceArrayList<StickerItem> children;

  /**
   * Initializes a new OptionListItem
   *
   * @param name      the display name for the list
   * @param thumbnail the thumbnail for the list
   * @param children  the list containing the option list's children
   */
  public OptionListItem(String identifier, int name, ImageSource thumbnail, List<StickerItem> children) {
    super(identifier, name, thumbnail);
    this.children = new DataSourceArrayList<>();
    this.children.addAll(children);
  }

  /**
   * Initializes a new OptionListItem
   *
   * @param name      the display name for the list
   * @param thumbnail the thumbnail for the list
   * @param children  the list containing the option list's children
   */
  public OptionListItem(String identifier, String name, ImageSource thumbnail, List<StickerItem> children) {
    super(identifier, name, thumbnail);
    this.children = new DataSourceArrayList<>();
    this.children.addAll(children);
  }

  protected OptionListItem(Parcel in) {
    super(in);
    DataSourceArrayList<StickerItem> temp = DataSourceArrayList
        .readFromParcel(in, StickerItem.class.getClassLoader());
    // A null result from the parcel becomes an empty list, so children is never null.
    this.children = temp == null ? new DataSourceArrayList<StickerItem>() : temp;
  }

  public static final Creator<OptionListItem> CREATOR = new Creator<OptionListItem>() {
    @Override
    public OptionListItem createFromParcel(Parcel in) {
      return new OptionListItem(in);
    }

    @Override
    public OptionListItem[] newArray(int size) {
      return new OptionListItem[size];
    }
  };

  /**
   * Return the children for the option list
   *
   * @return the children for the option list
   */
  public ArrayList<StickerItem> getChildren() {
    // Returns the live list. Changes made through it alter this item's equals and hashCode.
    return children;
  }

  @Override
  public int getLayout() {
    return ToolLayouts.OPTION_LIST;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only when both the identifier and the children match. Unlike the base class, this uses
    // instanceof, so subclasses can compare equal.
    return o instanceof OptionListItem && identifier.equals(((OptionListItem) o).identifier) && children.equals(((OptionListItem) o).children);
  }

  @Override
  public int hashCode() {
    // Hashes only the children. This stays consistent with equals, because equal items must have
    // equal children.
    return children.hashCode();
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(children);
  }

  @Override
  @Deprecated
  public <T extends ConfigItem> T resolve(ConfigLookup<T> configLookup) {
    return super.resolve(configLookup);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
