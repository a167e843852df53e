/*
 * Icon-only option entry whose selectability is fixed per item at construction and carried through
 * a Parcel as one byte after the superclass's fields.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.R;

/** An option shown by its icon alone. */
public class OptionItem extends AbstractOptionItem {
  private final boolean selectable;

  public OptionItem(int id, int iconRes, boolean selectable) {
    super(id);
    // The icon resource becomes the thumbnail; this constructor sets no title.
    setThumbnailSource(ImageSource.create(iconRes));
    this.selectable = selectable;
  }

  protected OptionItem(Parcel in) {
    super(in);
    // Any non-zero byte reads as true, matching the 1 or 0 that writeToParcel stores.
    selectable = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (selectable ? 1 : 0));
  }

  @Override
  public int getLayout() {
    return R.layout.editor_list_item_option;
  }

  @Override
  public boolean isSelectable() {
    return selectable;
  }

  public static final Creator<OptionItem> CREATOR = new Creator<OptionItem>() {
    public OptionItem createFromParcel(Parcel in) {
      return new OptionItem(in);
    }

    public OptionItem[] newArray(int size) {
      return new OptionItem[size];
    }
  };
}
