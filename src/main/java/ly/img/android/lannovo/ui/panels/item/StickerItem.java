package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import lists.AssetList;
import ly.img.android.lannovo.backend.decoder.ImageSource;
import stickerconfig.ImageStickerConfig;
import toolresources.ToolLayouts;

/**
 * StickerItem is a sticker of a category: its identifier is the id of its {@link ImageStickerConfig} asset.
 */
public class StickerItem extends IdentifiedOptionItem {

  public StickerItem(String identifier, int titleResId, ImageSource thumbnailSource) {
    super(identifier, titleResId, thumbnailSource);
  }

  public StickerItem(String identifier, String name, ImageSource thumbnailSource) {
    super(identifier, name, thumbnailSource);
  }

  protected StickerItem(Parcel in) {
    super(in);
  }

  /** The item showing [asset]. */
  public static StickerItem fromAsset(ImageStickerConfig asset) {
    return new StickerItem(asset.getId(), (String) null, asset.getSource());
  }

  /** The sticker asset of this item in [assets]. */
  public ImageStickerConfig resolveAsset(AssetList<ImageStickerConfig> assets) {
    return resolve(assets);
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int getLayout() {
    return ToolLayouts.STICKER;
  }

  public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
    @Override
    public StickerItem createFromParcel(Parcel in) {
      return new StickerItem(in);
    }

    @Override
    public StickerItem[] newArray(int size) {
      return new StickerItem[size];
    }
  };
}
