package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import config.ColorOption;

/**
 * A colour entry at the head of a colour list (a title rather than a colour to pick).
 */
public class HeaderColorItem extends ColorItem {
  public HeaderColorItem(int nameResId, ColorOption color) {
    super(nameResId, color);
  }

  protected HeaderColorItem(Parcel in) {
    super(in);
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  public static final Creator<HeaderColorItem> CREATOR = new Creator<HeaderColorItem>() {
    @Override
    public HeaderColorItem createFromParcel(Parcel in) {
      return new HeaderColorItem(in);
    }

    @Override
    public HeaderColorItem[] newArray(int size) {
      return new HeaderColorItem[size];
    }
  };
}
