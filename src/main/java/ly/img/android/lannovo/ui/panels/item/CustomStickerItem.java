/*
 * Carries the Class of a CustomStickerFragment alongside an identified option entry and parcels it
 * by class name after the superclass's fields. Restoring looks the name up with Class.forName, so
 * the class must be loadable on the reading side. The item always reports itself selectable and
 * uses the sticker layout.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import customstickers.CustomStickerFragment;
import ly.img.android.lannovo.backend.decoder.ImageSource;
import toolresources.ToolLayouts;

/**
 * A sticker category whose stickers come from a picker of its own: the sticker tool shows its fragment.
 */
public class CustomStickerItem extends IdentifiedOptionItem {
  private final Class<? extends CustomStickerFragment> fragmentClass;

  public CustomStickerItem(String identifier, int titleResId, ImageSource thumbnailSource,
                           Class<? extends CustomStickerFragment> fragmentClass) {
    super(identifier, titleResId, thumbnailSource);
    this.fragmentClass = fragmentClass;
  }

  @SuppressWarnings("unchecked")
  protected CustomStickerItem(Parcel in) {
    super(in);
    try {
      // Class.forName uses the caller's class loader; the generic cast is unchecked, so a named
      // class that is not a CustomStickerFragment subclass is not caught here.
      fragmentClass = (Class<? extends CustomStickerFragment>) Class.forName(in.readString());
    } catch (ClassNotFoundException e) {
      // A missing class fails the whole restore instead of leaving fragmentClass null.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(fragmentClass.getName());
  }

  public Class<? extends CustomStickerFragment> getFragmentClass() {
    return fragmentClass;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return ToolLayouts.STICKER;
  }

  public static final Creator<CustomStickerItem> CREATOR = new Creator<CustomStickerItem>() {
    @Override
    public CustomStickerItem createFromParcel(Parcel in) {
      return new CustomStickerItem(in);
    }

    @Override
    public CustomStickerItem[] newArray(int size) {
      return new CustomStickerItem[size];
    }
  };
}
