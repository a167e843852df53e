/*
 * Option entry that carries only its id, uses the thumbnail-item layout, and leaves parcelling and
 * selectability to the superclass.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import res.LayoutResources;

/**
 * An option of the text tool's option list, known by its id.
 */
public class SimpleOptionItem extends AbstractOptionItem {
  public SimpleOptionItem(int id) {
    super(id);
  }

  /**
   * Reads nothing beyond the superclass's fields, since the class writes nothing of its own.
   */
  protected SimpleOptionItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return LayoutResources.thumbnailItem;
  }

  public static final Creator<SimpleOptionItem> CREATOR = new Creator<SimpleOptionItem>() {
    @Override
    public SimpleOptionItem createFromParcel(Parcel in) {
      return new SimpleOptionItem(in);
    }

    @Override
    public SimpleOptionItem[] newArray(int size) {
      return new SimpleOptionItem[size];
    }
  };
}
