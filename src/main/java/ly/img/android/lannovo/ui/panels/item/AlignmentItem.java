/*
 * Holds one Paint.Align value for an option entry and carries it through a Parcel after the
 * superclass's fields; the Parcel constructor reads in the same order as writeToParcel writes.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Paint;
import android.os.Parcel;

import res.LayoutResources;

/**
 * The option that sets a text's alignment; it shows the alignment it sets.
 */
public class AlignmentItem extends AbstractOptionItem {
  private Paint.Align align;

  public AlignmentItem(int id, Paint.Align align) {
    super(id);
    this.align = align;
  }

  protected AlignmentItem(Parcel in) {
    super(in);
    // Maps the stored ordinal back through values(), so 1 gives CENTER; a number outside 0 to 2
    // throws.
    align = Paint.Align.values()[in.readInt()];
  }

  public Paint.Align getAlign() {
    return align;
  }

  public void setAlign(Paint.Align align) {
    this.align = align;
  }

  @Override
  public int getLayout() {
    return LayoutResources.thumbnailItem;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Throws if align is null when the item is parcelled.
    dest.writeInt(align.ordinal());
  }

  public static final Creator<AlignmentItem> CREATOR = new Creator<AlignmentItem>() {
    @Override
    public AlignmentItem createFromParcel(Parcel in) {
      return new AlignmentItem(in);
    }

    @Override
    public AlignmentItem[] newArray(int size) {
      return new AlignmentItem[size];
    }
  };
}
