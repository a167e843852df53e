package ly.img.android.lannovo.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.adapter.AdapterItem;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.DefaultViewHolder;

import appcontext.ContextHolder;

/**
 * Base model for items shown in panel lists. The parcel layout is name, then thumbnail source.
 * Subclasses append their own fields after calling super, and their Parcel constructors must read
 * them back in the same order.
 */
public abstract class PanelItem implements AdapterItem {
  /**
   * Passed unchanged to the thumbnail source as both the width limit and the height limit.
   */
  protected static final int ORIGINAL_THUMBNAIL_SIZE = -1;

  public static final String FLAVOR_OPTION_LIST = "FLAVOR_OPTION_LIST";
  public static final String FLAVOR_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_OPTION_LIST_FOLDER_SUBITEM";
  public static final String FLAVOR_QUICK_OPTION_LIST = "FLAVOR_QUICK_OPTION_LIST";
  public static final String FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM = "FLAVOR_QUICK_OPTION_LIST_FOLDER_SUBITEM";

  private String name;
  private ImageSource thumbnailSource;
  /**
   * Starts true and is not written to the parcel. New items and unparceled items both begin dirty
   * until setDirtyFlag(false) is called.
   */
  protected boolean isDirty = true;

  protected PanelItem() {
  }

  protected PanelItem(int nameResId) {
    this(ContextHolder.getContext().getString(nameResId), null);
  }

  protected PanelItem(int nameResId, ImageSource thumbnailSource) {
    this(ContextHolder.getContext().getString(nameResId), thumbnailSource);
  }

  protected PanelItem(String name) {
    this(name, null);
  }

  protected PanelItem(String name, ImageSource thumbnailSource) {
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  protected PanelItem(Parcel in) {
    this.name = in.readString();
    this.thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeParcelable(thumbnailSource, flags);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the thumbnail source resource id.
   *
   * @return 0 if there is no thumbnail. Otherwise it returns the resource id.
   */
  public int getThumbnailResId() {
    // Reads the id stored inside the source, so setThumbnailSource also changes the value returned
    // here.
    return thumbnailSource != null ? thumbnailSource.getResourceId() : 0;
  }

  /**
   * Returns a {@link ImageSource} object of the set thumbnail.
   * If no {@link ImageSource} is set but it returns a thumbnail resource id,
   * it create a new ImageSource that point to this resource and returns it.
   * If there is no thumbnail set it returns null
   *
   * @return The ImageSource of the thumbnail.
   */
  public ImageSource getThumbnailSource() {
    // With no source, the base getThumbnailResId returns 0, so this branch only runs when a
    // subclass overrides getThumbnailResId. The created source is then cached in the field.
    if (thumbnailSource == null && getThumbnailResId() != 0) {
      thumbnailSource = ImageSource.create(getThumbnailResId());
    }
    return thumbnailSource;
  }

  /**
   * Set a new thumbnail source.
   * This also overrides the resource id that is stored inside the {@link ImageSource} object, if one is set.
   *
   * @param thumbnailSource A new thumbnail source.
   */
  public void setThumbnailSource(ImageSource thumbnailSource) {
    this.thumbnailSource = thumbnailSource;
  }

  /**
   * Returns a Bitmap with a side length of the original image.
   *
   * @return the thumbnail Bitmap
   * @see #getThumbnailBitmap(int) same as {@code getThumbnailBitmap(PanelItem.ORIGINAL_THUMBNAIL_SIZE)}
   */
  public Bitmap getThumbnailBitmap() {
    return getThumbnailBitmap(ORIGINAL_THUMBNAIL_SIZE);
  }

  /**
   * This returns a {@link Bitmap} for the thumbnail of this panel item.
   * <p>
   * The {@code maxSideLength} value is passed to the thumbnail source as maximal width and height.
   * If no thumbnail source is set, null is returned.
   *
   * @param maxSideLength the limit of the maximal thumbnail side.
   * @return the generated thumbnail bitmap
   */
  public Bitmap getThumbnailBitmap(int maxSideLength) {
    return createThumbnailBitmap(maxSideLength);
  }

  private Bitmap createThumbnailBitmap(int maxSideLength) {
    // An item with no thumbnail source returns null instead of throwing.
    if (thumbnailSource == null) {
      return null;
    }

    return thumbnailSource.getBitmap(maxSideLength, maxSideLength, false);
  }

  @Override
  public abstract boolean equals(final Object o);

  public abstract int getLayout();

  @Override
  public int getLayout(String flavor) {
    return getLayout();
  }

  @Override
  public Class<? extends ItemListAdapter.ViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  /**
   * Subclasses whose thumbnail depends on state override this to return false. hasThumbnail keeps
   * the plain field check.
   */
  public boolean hasStaticThumbnail() {
    return thumbnailSource != null;
  }

  public boolean hasThumbnail() {
    return thumbnailSource != null;
  }

  public boolean isClickable() {
    return true;
  }

  @Override
  public boolean isDirty() {
    return isDirty;
  }

  @Override
  public void onBind(View uiHolder) {

  }

  @Override
  public void setDirtyFlag(boolean flag) {
    isDirty = flag;
  }
}
