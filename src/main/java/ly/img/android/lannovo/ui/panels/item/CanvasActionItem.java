package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import res.LayoutResources;

/**
 * An action on the selected layer in the canvas action list (add, delete, to front), known by its id.
 */
public class CanvasActionItem extends AbstractOptionItem {
  public CanvasActionItem(int id) {
    super(id);
  }

  protected CanvasActionItem(Parcel in) {
    super(in);
  }

  @Override
  public int getLayout() {
    return LayoutResources.thumbnailItem;
  }

  public static final Creator<CanvasActionItem> CREATOR = new Creator<CanvasActionItem>() {
    @Override
    public CanvasActionItem createFromParcel(Parcel in) {
      return new CanvasActionItem(in);
    }

    @Override
    public CanvasActionItem[] newArray(int size) {
      return new CanvasActionItem[size];
    }
  };
}
