package config;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.lannovo.ui.panels.item.FontItem;

/**
 * The content of a text layer: its text, font, colours and alignment. Written in Java so that Kotlin callers
 * reach each value both as a call ({@code getTextColor()}) and as a property ({@code foregroundColor}).
 */
public class TextSettingsSnapshot implements Parcelable {
  private String text;
  private FontItem font;
  private int foregroundColor;
  private int backgroundColor;
  private Paint.Align align;

  public TextSettingsSnapshot(String text, FontItem font, int foregroundColor, int backgroundColor, Paint.Align align) {
    this.text = text;
    this.font = font;
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.align = align;
  }

  protected TextSettingsSnapshot(Parcel in) {
    text = in.readString();
    font = in.readParcelable(FontItem.class.getClassLoader());
    foregroundColor = in.readInt();
    backgroundColor = in.readInt();
    align = Paint.Align.values()[in.readInt()];
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public FontItem getFont() {
    return font;
  }

  public void setFont(FontItem font) {
    this.font = font;
  }

  /** The typeface of the font (the default typeface without a font). */
  public Typeface getTypeface() {
    return font != null ? font.getTypeface() : Typeface.DEFAULT;
  }

  /** Loads the font (slow for a font file): call it off the main thread before drawing. */
  public void preload() {
    getTypeface();
  }

  public int getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  /** {@link #getForegroundColor()} under the name the renderer reads it by. */
  public int getTextColor() {
    return foregroundColor;
  }

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Paint.Align getAlign() {
    return align;
  }

  public void setAlign(Paint.Align align) {
    this.align = align;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(text);
    dest.writeParcelable(font, flags);
    dest.writeInt(foregroundColor);
    dest.writeInt(backgroundColor);
    dest.writeInt(align.ordinal());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TextSettingsSnapshot)) return false;
    TextSettingsSnapshot other = (TextSettingsSnapshot) o;
    return java.util.Objects.equals(text, other.text) && java.util.Objects.equals(font, other.font)
        && foregroundColor == other.foregroundColor && backgroundColor == other.backgroundColor && align == other.align;
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(text, font, foregroundColor, backgroundColor, align);
  }

  public static final Creator<TextSettingsSnapshot> CREATOR = new Creator<TextSettingsSnapshot>() {
    @Override
    public TextSettingsSnapshot createFromParcel(Parcel in) {
      return new TextSettingsSnapshot(in);
    }

    @Override
    public TextSettingsSnapshot[] newArray(int size) {
      return new TextSettingsSnapshot[size];
    }
  };
}
