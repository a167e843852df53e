/*
 * A list entry that offers to add a personal sticker. It cannot be selected, shows with the
 * sticker layout and the default view holder, and adds no state of its own. Its parcel, equality
 * and hash all come from IdentifiedOptionItem, so any two instances with the same identifier are
 * equal.
 */
package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.backend.decoder.ImageSource;
import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.DefaultViewHolder;

import commonresources.IconResources;
import toolresources.OptionTitles;
import toolresources.ToolLayouts;

/**
 * AddPersonalStickerItem is a non-selectable item that offers to add a personal sticker.
 */
public class AddPersonalStickerItem extends IdentifiedOptionItem {

	/**
	 * Initializes a new AddPersonalStickerItem
	 */
	public AddPersonalStickerItem() {
		// Fixes the identifier, title and icon. The title resource is turned into a string through
		// ContextHolder in IdentifiedOptionItem, so an application context must already be set
		// when this runs.
		this("imgly_add_personal_sticker", OptionTitles.TITLE_0, ImageSource.create(IconResources.ADD_PERSONAL_STICKER));
	}

	public AddPersonalStickerItem(String identifier, int titleResId, ImageSource thumbnailSource) {
		super(identifier, titleResId, thumbnailSource);
	}


	protected AddPersonalStickerItem(Parcel in) {
		super(in);
	}

	public static final Creator<AddPersonalStickerItem> CREATOR = new Creator<AddPersonalStickerItem>() {
		@Override
		public AddPersonalStickerItem createFromParcel(Parcel in) {
			return new AddPersonalStickerItem(in);
		}

		@Override
		public AddPersonalStickerItem[] newArray(int size) {
			return new AddPersonalStickerItem[size];
		}
	};

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public Class<? extends ItemListAdapter.ItemViewHolder> getViewHolderClass() {
		return DefaultViewHolder.class;
	}

	@Override
	public int getLayout() {
		return ToolLayouts.STICKER;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes nothing beyond the superclass fields, which matches the Parcel constructor above,
		// since it reads only through super(in).
		super.writeToParcel(dest, flags);
	}
}
