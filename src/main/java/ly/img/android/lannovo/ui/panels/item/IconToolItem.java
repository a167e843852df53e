/*
 * Click-only entry built from an id, a title resource and an icon, with an optional layout
 * override and a flag that forces a static thumbnail. Both extras travel through a Parcel after
 * the superclass's fields, the flag as a byte and then the layout as an int, and the Parcel
 * constructor reads them back in that order.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.R;

/** An action shown by icon and title; it runs on click and does not stay selected. */
public class IconToolItem extends AbstractOptionItem {
  private boolean staticThumbnail = false;
  /**
   * Default row layout, kept unless the five-argument constructor replaces it.
   */
  private int layout = R.layout.editor_list_item_tool;

  public IconToolItem(int id, int titleRes, ImageSource icon) {
    super(id, titleRes, icon);
  }

  public IconToolItem(int id, int titleRes, ImageSource icon, boolean staticThumbnail, int layout) {
    super(id, titleRes, icon);
    this.staticThumbnail = staticThumbnail;
    this.layout = layout;
  }

  public IconToolItem(int id, int titleRes, int iconRes) {
    this(id, titleRes, ImageSource.create(iconRes));
  }

  protected IconToolItem(Parcel in) {
    super(in);
    staticThumbnail = in.readByte() != 0;
    layout = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (staticThumbnail ? 1 : 0));
    dest.writeInt(layout);
  }

  @Override
  public int getLayout() {
    return layout;
  }

  @Override
  public boolean hasStaticThumbnail() {
    // True when this item's flag is set or the superclass already reports a static thumbnail, so
    // the flag can add a static thumbnail but never remove one.
    return staticThumbnail || super.hasStaticThumbnail();
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  public static final Creator<IconToolItem> CREATOR = new Creator<IconToolItem>() {
    public IconToolItem createFromParcel(Parcel in) {
      return new IconToolItem(in);
    }

    public IconToolItem[] newArray(int size) {
      return new IconToolItem[size];
    }
  };
}
