/*
 * An option item whose title and thumbnail are both looked up from its int id in two static switch
 * tables, and it uses the selectable layout. The id also decides selection: only ids 10 to 13 can
 * be selected. Unknown ids throw while the item is being built. No fields are added to the parcel.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

import commonresources.TitleResources;
import commonresources.IconResources;
import commonresources.LayoutResources;
import toolresources.OptionIcons;
import toolresources.OptionTitles;

public class ToolOptionItem extends AbstractOptionItem {

  /**
   * Initializes a new ToolOptionItem
   *
   * @param id the option id
   */
  public ToolOptionItem(int id) {
    // Runs the title lookup first and then the image lookup, so the id must have a case in both
    // tables or the constructor throws.
    super(id, getTitleResId(id), ImageSource.create(getImageResId(id)));
  }

  protected ToolOptionItem(Parcel in) {
    super(in);
  }

  // Maps an option id to its title string resource.
  public static int getTitleResId(int identifier) {
    // Any id outside 0–14 and 16 throws a RuntimeException that names the id. Ids 1 and 2 share
    // one title, and ids 8 and 9 map to the opacity and color titles.
    switch (identifier) {
      default:
        throw new RuntimeException("Option not supported id:" + identifier);
      case 0:
        return OptionTitles.TITLE_0;
      case 1:
      case 2:
        return OptionTitles.TITLE_1;
      case 3:
        return OptionTitles.TITLE_3;
      case 4:
        return OptionTitles.TITLE_4;
      case 5:
        return OptionTitles.TITLE_5;
      case 6:
        return OptionTitles.TITLE_6;
      case 7:
        return OptionTitles.TITLE_7;
      case 10:
        return OptionTitles.TITLE_10;
      case 11:
        return OptionTitles.TITLE_11;
      case 12:
        return OptionTitles.TITLE_12;
      case 13:
        return OptionTitles.TITLE_13;
      case 14:
        return OptionTitles.TITLE_14;
      case 16:
        return OptionTitles.TITLE_16;
      case 8:
        return TitleResources.TITLE_OPACITY;
      case 9:
        return TitleResources.TITLE_COLOR;
    }
  }

  // Maps an option id to its thumbnail image resource.
  public static int getImageResId(int identifier) {
    // Accepts only ids 1 to 7, 10 to 14 and 16, and any other id throws without naming it. Ids 1
    // and 2 share one icon, and ids 10 to 12 take their icons from OptionIcons instead of
    // IconResources.
    switch (identifier) {
      default:
        throw new RuntimeException("Option not supported");
      case 1:
        return IconResources.ICON_1;
      case 2:
        return IconResources.ICON_1;
      case 3:
        return IconResources.ICON_3;
      case 4:
        return IconResources.ICON_4;
      case 5:
        return IconResources.ICON_5;
      case 6:
        return IconResources.ICON_6;
      case 7:
        return IconResources.ICON_7;
      case 10:
        return OptionIcons.ICON_10;
      case 11:
        return OptionIcons.ICON_11;
      case 12:
        return OptionIcons.ICON_12;
      case 13:
        return IconResources.ICON_13;
      case 14:
        return IconResources.ICON_14;
      case 16:
        return IconResources.ICON_16;
    }
  }

  public static final Creator<ToolOptionItem> CREATOR = new Creator<ToolOptionItem>() {
    @Override
    public ToolOptionItem createFromParcel(Parcel in) {
      return new ToolOptionItem(in);
    }

    @Override
    public ToolOptionItem[] newArray(int size) {
      return new ToolOptionItem[size];
    }
  };

  @Override
  public int getLayout() {
    return LayoutResources.LAYOUT_SELECTABLE;
  }

  @Override
  public boolean hasStaticThumbnail() {
    // Always reports a static thumbnail, whether or not a thumbnail source is set.
    return true;
  }

  @Override
  public boolean isSelectable() {
    // Switches on the id inherited from AbstractOptionItem. Ids 10, 11, 12 and 13 can be selected,
    // and every other id, such as 3, falls through to false.
    switch (identifier) {
      case 13:
      case 10:
      case 12:
      case 11:
        return true;
    }
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Adds no fields, which matches the Parcel constructor, since it only calls super(in).
    super.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
