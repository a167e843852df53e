package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.utils.ThumbnailPair;

import commonresources.IconResources;

/**
 * A tool option item whose thumbnail is taken from a {@link ThumbnailPair} by the index set in
 * {@link #setColorIndex(int)}.
 */
public class ThumbnailPairItem extends ToolOptionItem {

  private ThumbnailPair thumbnails;
  private int colorIndex;

  /**
   * Initializes a new ThumbnailPairItem
   *
   * @param colorStyleId the option id
   * @param startColor   the initial thumbnail index
   */
  public ThumbnailPairItem(int colorStyleId, int startColor) {
    // The title and icon come from ToolOptionItem's tables. colorStyleId must appear in both
    // tables, or construction throws.
    super(colorStyleId);
    colorIndex = startColor;
    thumbnails = new ThumbnailPair(ImageSource.create(IconResources.THUMBNAIL_PRIMARY), ImageSource.create(IconResources.THUMBNAIL_SECONDARY));
  }

  protected ThumbnailPairItem(Parcel in) {
    // Reads in write order: base fields, then the pair, then the index.
    super(in);
    thumbnails = in.readParcelable(ThumbnailPair.class.getClassLoader());
    colorIndex = in.readInt();
  }

  public static final Creator<ThumbnailPairItem> CREATOR = new Creator<ThumbnailPairItem>() {
    @Override
    public ThumbnailPairItem createFromParcel(Parcel in) {
      return new ThumbnailPairItem(in);
    }

    @Override
    public ThumbnailPairItem[] newArray(int size) {
      return new ThumbnailPairItem[size];
    }
  };

  /**
   * Sets the current index that is used to create a new thumbnail.
   *
   * @param colorIndex the current color index
   */
  public void setColorIndex(int colorIndex) {
    this.colorIndex = colorIndex;
  }

  @Override
  public Bitmap getThumbnailBitmap() {
    // Any size works here, because the override below ignores the argument.
    return getThumbnailBitmap(1);
  }

  @Override
  public Bitmap getThumbnailBitmap(int maxSideLength) {
    // Returns the pair's bitmap for the current index at whatever size the pair holds.
    // maxSideLength is not used.
    return thumbnails.getBitmap(colorIndex);
  }

  @Override
  public boolean hasStaticThumbnail() {
    return false;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(thumbnails, flags);
    dest.writeInt(colorIndex);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
