/*
 * Base class for panel items keyed by an int option id. The id is written to a parcel after
 * PanelItem's own fields. Equality and the hash code depend on the id together with the runtime
 * class.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

/**
 * A panel item identified by an int option id. The parcel layout is the PanelItem fields, then the id.
 */
public abstract class AbstractOptionItem extends PanelItem {
  protected int identifier;

  public AbstractOptionItem(int id, int titleRes, ImageSource icon) {
    super(titleRes, icon);
    identifier = id;
  }

  public AbstractOptionItem(int id, int titleRes) {
    super(titleRes);
    identifier = id;
  }

  public AbstractOptionItem(int id) {
    // The cast selects PanelItem's String constructor from its overloads and passes a null title.
    super((String) null);
    identifier = id;
  }

  protected AbstractOptionItem(Parcel in) {
    super(in);
    // Reading must follow writeToParcel's order: the superclass fields come first and the int
    // comes last.
    identifier = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(identifier);
  }

  public int getId() {
    return identifier;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    // Titles and icons are ignored. Two instances of different subclasses that both have id 3 are
    // still unequal, because the classes differ.
    return o != null && o.getClass() == getClass() && ((AbstractOptionItem) o).identifier == identifier;
  }

  @Override
  public int hashCode() {
    // The hash code is the id alone, which stays consistent with equals.
    return identifier;
  }
}
