package ly.img.android.lannovo.ui.panels.item;

import android.os.Parcel;

import ly.img.android.lannovo.ui.adapter.ItemListAdapter;
import ly.img.android.lannovo.ui.viewholder.SmallColorViewHolder;

import config.ColorOption;
import textdesignresources.ObviLixLayouts;

/**
 * A small-sized version of {@link ColorItem}.
 */
public class SmallColorItem extends ColorItem {
	/**
	 * Initializes a new SmallColorItem with the given display name
	 *
	 * @param name  the display name for the SmallColorItem
	 * @param color the ColorOption for the SmallColorItem
	 */
	public SmallColorItem(String name, ColorOption color) {
		super(name, color);
	}

	/**
	 * Initializes a new SmallColorItem
	 *
	 * @param nameResId the string resource id for the name
	 * @param color     the ColorOption for the SmallColorItem
	 */
	public SmallColorItem(int nameResId, ColorOption color) {
		super(nameResId, color);
	}

	/**
	 * Adds no fields of its own, so reading is left entirely to ColorItem.
	 */
	protected SmallColorItem(Parcel in) {
		super(in);
	}

	public static final Creator<SmallColorItem> CREATOR = new Creator<SmallColorItem>() {
		@Override
		public SmallColorItem createFromParcel(Parcel in) {
			return new SmallColorItem(in);
		}

		@Override
		public SmallColorItem[] newArray(int size) {
			return new SmallColorItem[size];
		}
	};

	/**
	 * Only the layout and view holder differ from ColorItem. Because ColorItem.equals uses
	 * instanceof, a SmallColorItem and a ColorItem with the same color compare equal.
	 */
	@Override
	public int getLayout() {
		return ObviLixLayouts.SMALL_COLOR;
	}

	@Override
	public Class<? extends ItemListAdapter.ItemViewHolder> getViewHolderClass() {
		return SmallColorViewHolder.class;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
