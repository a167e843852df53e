package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import config.ColorOption;

/**
 * The entry of a colour list or of an option list that opens the colour picker; it shows its colour.
 */
public class ColorOptionItem extends ColorItem {
  private final int id;

  /** An entry titled by the string resource {@code nameResId}, showing no colour yet. */
  public ColorOptionItem(int nameResId) {
    super(nameResId, new ColorOption(0));
    this.id = 0;
  }

  /** The option {@code id} of an option list, showing {@code color}. */
  public ColorOptionItem(int id, int color) {
    super((String) null, new ColorOption(color));
    this.id = id;
  }

  protected ColorOptionItem(Parcel in) {
    super(in);
    id = in.readInt();
  }

  public int getId() {
    return id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(id);
  }

  public static final Creator<ColorOptionItem> CREATOR = new Creator<ColorOptionItem>() {
    @Override
    public ColorOptionItem createFromParcel(Parcel in) {
      return new ColorOptionItem(in);
    }

    @Override
    public ColorOptionItem[] newArray(int size) {
      return new ColorOptionItem[size];
    }
  };
}
