/*
 * An option item whose title and thumbnail are both chosen from its int id by two static switch
 * tables. Titles exist only for ids 0 to 5, and any other id throws. Icon ids 0, 2 and 5 have
 * their own image, and every other id falls back to one shared icon. No fields are added to the
 * parcel.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

import commonresources.TitleResources;
import commonresources.IconResources;
import commonresources.LayoutResources;
import textdesignresources.ObviLixResources;
import textdesignresources.ObviLixOptionTitles;

public class IconOptionItem extends AbstractOptionItem {

  /**
   * Initializes a new IconOptionItem
   *
   * @param id the option id
   */
  public IconOptionItem(int id) {
    // The title lookup runs while the super call is built, so an unsupported id throws a
    // RuntimeException before any item exists.
    super(id, getTitleResId(id), ImageSource.create(getImageResId(id)));
  }

  protected IconOptionItem(Parcel in) {
    super(in);
  }

  // Maps an option id to its title string resource.
  static int getTitleResId(int identifier) {
    switch (identifier) {
      default:
        // Throws with no message, so the failing id does not show up in the exception.
        throw new RuntimeException();
      case 4:
        return TitleResources.TITLE_OPACITY;
      case 3:
        return TitleResources.TITLE_COLOR;
      case 0:
        return ObviLixOptionTitles.TITLE_0;
      case 1:
        return ObviLixOptionTitles.TITLE_1;
      case 2:
        return ObviLixOptionTitles.TITLE_2;
      case 5:
        return ObviLixOptionTitles.TITLE_5;
    }
  }

  // Maps an option id to its thumbnail image resource.
  protected static int getImageResId(int identifier) {
    switch (identifier) {
      case 0:
        return ObviLixResources.ICON_INACTIVE;
      case 2:
        return IconResources.ICON_7;
      case 5:
        return IconResources.ICON_ADD;
    }
    // The fallback for every id that lacks a case above. For example, ids 1, 3 and 4 all get
    // ICON_6.
    return IconResources.ICON_6;
  }

  public static final Creator<IconOptionItem> CREATOR = new Creator<IconOptionItem>() {
    @Override
    public IconOptionItem createFromParcel(Parcel in) {
      return new IconOptionItem(in);
    }

    @Override
    public IconOptionItem[] newArray(int size) {
      return new IconOptionItem[size];
    }
  };

  @Override
  public int getLayout() {
    return LayoutResources.LAYOUT_ICON_OPTION;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Adds no fields, which keeps it in step with the Parcel constructor, since that one only
    // calls super(in).
    super.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
