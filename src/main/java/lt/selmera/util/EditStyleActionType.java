/*
 * Kinds of style edit that EditStyleAction captures and undoes; None means nothing captured.
 */
package lt.selmera.util;

public enum EditStyleActionType {
	BackgroundChange,
	ForegroundChange,
	ColorChange,
	FontChange,
	ObjectChange,
	PaintModeChange,
	None
}
