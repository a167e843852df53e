package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Typeface;
import android.os.Parcel;

import java.util.Objects;

import datasource.DataSourceIdItemList;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.FontViewHolder;
import res.LayoutResources;

/**
 * A font of the text tool's font list: its id, its shown name and the font family it is drawn with.
 */
public class FontItem extends PanelItem implements DataSourceIdItemList.IdItem {
  private final String id;
  private final String family;
  private transient Typeface typeface;

  /** A font registered elsewhere (e.g. as an asset) under {@code id}; drawn with the default typeface here. */
  public FontItem(String id, String name) {
    this(id, name, null);
  }

  /** A font of the system family {@code family}. */
  public FontItem(String id, String name, String family) {
    super(name);
    this.id = id;
    this.family = family;
  }

  protected FontItem(Parcel in) {
    super(in);
    id = in.readString();
    family = in.readString();
  }

  @Override
  public String getId() {
    return id;
  }

  /** The typeface of this font, made once. */
  public synchronized Typeface getTypeface() {
    if (typeface == null) {
      typeface = family != null ? Typeface.create(family, Typeface.NORMAL) : Typeface.DEFAULT;
    }
    return typeface;
  }

  @Override
  public int getLayout() {
    return LayoutResources.fontItem;
  }

  @Override
  public Class<? extends ItemListAdapter.ViewHolder> getViewHolderClass() {
    return FontViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FontItem && id.equals(((FontItem) o).id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
    dest.writeString(family);
  }

  public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
    @Override
    public FontItem createFromParcel(Parcel in) {
      return new FontItem(in);
    }

    @Override
    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };
}
