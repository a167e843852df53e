package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

import commonresources.LayoutResources;

/**
 * An AbstractOptionItem that is always selectable and uses the selectable layout. It adds no parcel
 * fields, so its Parcel constructor reads only what the superclass wrote.
 */
public class SelectableItem extends AbstractOptionItem {

  public SelectableItem(int nameResId, int identifier, ImageSource thumbnailSource) {
    super(identifier, nameResId, thumbnailSource);
  }

  protected SelectableItem(Parcel in) {
    super(in);
  }

  public static final Creator<SelectableItem> CREATOR = new Creator<SelectableItem>() {
    @Override
    public SelectableItem createFromParcel(Parcel in) {
      return new SelectableItem(in);
    }

    @Override
    public SelectableItem[] newArray(int size) {
      return new SelectableItem[size];
    }
  };

  @Override
  public int getLayout() {
    return LayoutResources.LAYOUT_SELECTABLE;
  }

  @Override
  public boolean isSelectable() {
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
}
