/*
 * Keeps a string identifier next to the name and thumbnail held by PanelItem. Equality and hash
 * are based on that identifier plus the exact runtime class. getId exposes the identifier for
 * id-based item lists, and resolve hands it to a ConfigLookup. In the parcel the identifier is
 * written after the PanelItem fields and read back in the same order.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

import appcontext.ContextHolder;
import datasource.DataSourceIdItemList;
import config.ConfigItem;
import lookup.ConfigLookup;

/**
 * IdentifiedOptionItem
 * <p>
 * Base class for panel items that carry a string identifier, which is used for equality and config lookups.
 */
public abstract class IdentifiedOptionItem extends PanelItem implements DataSourceIdItemList.IdItem {

  /**
   * Final and set once. It has to be non-null, because equals and hashCode call methods on it.
   */
  protected final String identifier;

  protected IdentifiedOptionItem(String identifier) {
    this(identifier, null);
  }

  protected IdentifiedOptionItem(String identifier, String name) {
    this(identifier, name, null);
  }

  protected IdentifiedOptionItem(String identifier, String name, ImageSource thumbnailSource) {
    super(name, thumbnailSource);
    this.identifier = identifier;
  }

  protected IdentifiedOptionItem(String identifier, int titleResId) {
    // Turns the title resource into a string at construction through ContextHolder, so a context
    // must be available by then.
    this(identifier, ContextHolder.getContext().getString(titleResId), null);
  }

  protected IdentifiedOptionItem(String identifier, int titleResId, ImageSource thumbnailSource) {
    this(identifier, ContextHolder.getContext().getString(titleResId), thumbnailSource);
  }

  protected IdentifiedOptionItem(Parcel in) {
    super(in);
    identifier = in.readString();
  }

  public <T extends ConfigItem> T resolve(ConfigLookup<T> configLookup) {
    // Whatever the lookup returns for this identifier is passed on unchanged, including null if
    // the lookup gives it.
    return configLookup.get(getIdentifier());
  }

  public String getIdentifier() {
    return identifier;
  }

  /** The identifier, as id-item lists look items up. */
  @Override
  public String getId() {
    return identifier;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass means that items of different subclasses are never equal, even when their
    // identifiers match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    IdentifiedOptionItem that = (IdentifiedOptionItem) o;

    return getIdentifier().equals(that.getIdentifier());

  }

  @Override
  public int hashCode() {
    return getIdentifier().hashCode();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Written after the PanelItem fields, which matches the Parcel constructor: super(in) first,
    // then readString.
    dest.writeString(identifier);
  }
}
