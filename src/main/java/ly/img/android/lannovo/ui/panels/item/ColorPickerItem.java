package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import config.ColorOption;

/**
 * The entry of a colour list that stands for a colour of the user's own choice; it starts white.
 */
public class ColorPickerItem extends ColorItem {
  public ColorPickerItem(int nameResId) {
    super(nameResId, new ColorOption(0xFFFFFFFF));
  }

  protected ColorPickerItem(Parcel in) {
    super(in);
  }

  public static final Creator<ColorPickerItem> CREATOR = new Creator<ColorPickerItem>() {
    @Override
    public ColorPickerItem createFromParcel(Parcel in) {
      return new ColorPickerItem(in);
    }

    @Override
    public ColorPickerItem[] newArray(int size) {
      return new ColorPickerItem[size];
    }
  };
}
