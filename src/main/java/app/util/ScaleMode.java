package app.util;

/**
 * Scale mode options.
 */
public enum ScaleMode {
	FIT,

	CENTER
}
