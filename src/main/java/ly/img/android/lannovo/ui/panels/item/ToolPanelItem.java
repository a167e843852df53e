/*
 * Main-menu entry that carries a tool id, returns it as both getToolId and the IdItem id, and is
 * never selectable. Equality and hashing use the tool id alone, so two entries with the same id
 * but different titles or icons count as one. The id travels through a Parcel after the
 * superclass's fields.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.R;

/** A main-menu entry: choosing it opens the tool panel registered under its tool id. */
public class ToolPanelItem extends PanelItem implements datasource.DataSourceIdItemList.IdItem {
  /**
   * Must be non-null, because equals and hashCode call methods on it.
   */
  private final String toolId;

  public ToolPanelItem(String toolId, int titleRes, ImageSource icon) {
    super(titleRes, icon);
    this.toolId = toolId;
  }

  protected ToolPanelItem(Parcel in) {
    super(in);
    // Read after super(in), in the order that writeToParcel writes.
    toolId = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(toolId);
  }

  public String getToolId() {
    return toolId;
  }

  @Override
  public String getId() {
    return toolId;
  }

  @Override
  public int getLayout() {
    return R.layout.editor_list_item_tool;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ToolPanelItem && toolId.equals(((ToolPanelItem) o).toolId);
  }

  @Override
  public int hashCode() {
    return toolId.hashCode();
  }

  public static final Creator<ToolPanelItem> CREATOR = new Creator<ToolPanelItem>() {
    public ToolPanelItem createFromParcel(Parcel in) {
      return new ToolPanelItem(in);
    }

    public ToolPanelItem[] newArray(int size) {
      return new ToolPanelItem[size];
    }
  };
}
