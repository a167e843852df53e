/*
 * An IdentifiedOptionItem for one BlendMode, whose identifier is the enum constant's name. The
 * mode goes into the parcel as its ordinal, after the superclass fields, with -1 standing for
 * null. Equality and hash use only the mode.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.BlendModeViewHolder;

import blending.BlendMode;
import blendresources.BlendModeLayouts;

public class BlendModeItem extends IdentifiedOptionItem {

  protected BlendMode blendMode;

  public BlendModeItem(int nameResId, BlendMode blendMode) {
    // blendMode.name() is called on the argument, so this constructor needs a non-null mode even
    // though the parcel path can yield null.
    super(blendMode.name(), nameResId);
    this.blendMode = blendMode;
  }

  protected BlendModeItem(Parcel in) {
    super(in);
    int blendModeId = in.readInt();
    // Rebuilds the mode from its ordinal, so the writer and reader need the same order of
    // BlendMode constants. For example, an ordinal of 2 maps to values()[2], and -1 maps to null.
    blendMode = blendModeId == -1 ? null : BlendMode.values()[blendModeId];

  }

  public static final Creator<BlendModeItem> CREATOR = new Creator<BlendModeItem>() {
    @Override
    public BlendModeItem createFromParcel(Parcel in) {
      return new BlendModeItem(in);
    }

    @Override
    public BlendModeItem[] newArray(int size) {
      return new BlendModeItem[size];
    }
  };

  public BlendMode getBlendMode() {
    return blendMode;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }


  @Override
  public int getLayout() {
    return BlendModeLayouts.LAYOUT_BLEND_MODE;
  }

  @Override
  public Class<? extends ItemListAdapter.ItemViewHolder> getViewHolderClass() {
    return BlendModeViewHolder.class;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BlendModeItem that = (BlendModeItem) o;
    // Compares only the mode, not the identifier or the name. Since enum constants are singletons,
    // == is enough.
    return blendMode == that.blendMode;
  }

  @Override
  public int hashCode() {
    return blendMode != null ? blendMode.hashCode() : 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Has to come after super.writeToParcel so that the order matches the Parcel constructor,
    // which calls super(in) first and then readInt.
    dest.writeInt(blendMode == null ? -1 : blendMode.ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
