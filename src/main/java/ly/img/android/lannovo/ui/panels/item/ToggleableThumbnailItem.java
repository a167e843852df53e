/*
 * An IconOptionItem whose thumbnail switches between an active and an inactive icon according to a
 * flag set through setActive. Its title still comes from IconOptionItem's id table. The flag is
 * not written to the parcel.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;

import textdesignresources.ObviLixResources;

public class ToggleableThumbnailItem extends IconOptionItem {

  /**
   * Not parcelled, so an item read from a parcel always starts out inactive.
   */
  private boolean active = false;
  private ImageSource activeSource = ImageSource.create(ObviLixResources.ICON_ACTIVE);
  private ImageSource inactiveSource = ImageSource.create(ObviLixResources.ICON_INACTIVE);

  /**
   * Initializes a new ToggleableThumbnailItem
   *
   * @param colorStyleId the option id
   */
  public ToggleableThumbnailItem(int colorStyleId) {
    // The superclass also stores a thumbnail from its id table, but the getThumbnailBitmap
    // overrides below never use it.
    super(colorStyleId);
  }

  protected ToggleableThumbnailItem(Parcel in) {
    super(in);
  }

  public static final Creator<ToggleableThumbnailItem> CREATOR =
      new Creator<ToggleableThumbnailItem>() {
        @Override
        public ToggleableThumbnailItem createFromParcel(Parcel in) {
          return new ToggleableThumbnailItem(in);
        }

        @Override
        public ToggleableThumbnailItem[] newArray(int size) {
          return new ToggleableThumbnailItem[size];
        }
      };

  /**
   * Sets the current state that is used to create a new thumbnail.
   *
   * @param active the current state
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  public ImageSource getCurrentSource() {
    return active ? activeSource : inactiveSource;
  }

  @Override
  public Bitmap getThumbnailBitmap() {
    return getThumbnailBitmap(0);
  }

  @Override
  public Bitmap getThumbnailBitmap(int maxSideLength) {
    // maxSideLength is ignored, so the current source's bitmap comes back at whatever size
    // getBitmap() gives.
    return getCurrentSource().getBitmap();
  }

  @Override
  public boolean hasStaticThumbnail() {
    // Reports no static thumbnail because the image changes whenever the active flag changes.
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
