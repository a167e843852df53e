package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.ColorViewHolder;

import res.LayoutResources;
import config.ColorOption;

public class ColorItem extends PanelItem {
  /**
   * Must not be null, because equals, hashCode and the thumbnail all call it directly. It is
   * parceled after the base fields.
   */
  private ColorOption color;

  /**
   * Initializes a new ColorItem with the given display name
   *
   * @param name  the display name for the ColorItem
   * @param color the ColorOption for the ColorItem
   */
  public ColorItem(String name, ColorOption color) {
    super(name);
    this.color = color;
  }

  /**
   * Initializes a new ColorItem
   *
   * @param nameResId the string resource id for the name
   * @param color     the ColorOption for the ColorItem
   */
  public ColorItem(int nameResId, ColorOption color) {
    super(nameResId);
    this.color = color;
  }

  protected ColorItem(Parcel in) {
    super(in);
    this.color = in.readParcelable(ColorOption.class.getClassLoader());
  }

  public static final Creator<ColorItem> CREATOR = new Creator<ColorItem>() {
    @Override
    public ColorItem createFromParcel(Parcel in) {
      return new ColorItem(in);
    }

    @Override
    public ColorItem[] newArray(int size) {
      return new ColorItem[size];
    }
  };

  /**
   * Gets the ColorOption for this ColorItem
   *
   * @return the ColorOption for this ColorItem
   */
  public ColorOption getColor() {
    return color;
  }

  @Override
  public int getLayout() {
    return LayoutResources.LAYOUT_COLOR;
  }

  @Override
  public boolean hasStaticThumbnail() {
    // Returns false because the thumbnail is generated from the color, not loaded from an image
    // source.
    return false;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only the colors and ignores the name. instanceof lets subclasses such as
    // SmallColorItem compare equal.
    return o instanceof ColorItem && color.equals(((ColorItem) o).color);
  }

  @Override
  public int hashCode() {
    return color.hashCode();
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(getColor(), flags);
  }

  @Override
  public Class<? extends ItemListAdapter.ItemViewHolder> getViewHolderClass() {
    return ColorViewHolder.class;
  }

  @Override
  public Bitmap getThumbnailBitmap() {
    // Any size works here, because the bitmap below is always 1×1.
    return getThumbnailBitmap(1);
  }

  @Override
  public Bitmap getThumbnailBitmap(int maxSideLength) {
    int pixel = color.getColor();
    // Builds a 1×1 ARGB_8888 bitmap of the option's color, keeping its alpha, whatever
    // maxSideLength is.
    return Bitmap.createBitmap(new int[]{pixel,pixel},1,1,Bitmap.Config.ARGB_8888);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
