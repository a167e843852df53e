/*
 * Colour-list entry titled by a string resource and holding ColorOption(0); it adds no state, so
 * parcelling is left entirely to the superclass.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import config.ColorOption;

/**
 * The entry of a colour list that stands for no colour.
 */
public class NoColorItem extends ColorItem {
  public NoColorItem(int nameResId) {
    // The same colour value that ColorOptionItem's title-only constructor starts with.
    super(nameResId, new ColorOption(0));
  }

  protected NoColorItem(Parcel in) {
    super(in);
  }

  public static final Creator<NoColorItem> CREATOR = new Creator<NoColorItem>() {
    @Override
    public NoColorItem createFromParcel(Parcel in) {
      return new NoColorItem(in);
    }

    @Override
    public NoColorItem[] newArray(int size) {
      return new NoColorItem[size];
    }
  };
}
