package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import config.ColorOption;

/**
 * The entry at the head of a colour list that stands for a freely picked colour.
 */
public class ColorPickerItem extends ColorItem {
  public ColorPickerItem(int nameResId) {
    super(nameResId, new ColorOption(0));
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
