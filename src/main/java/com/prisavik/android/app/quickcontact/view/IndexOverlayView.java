package com.prisavik.android.app.quickcontact.view;

/**
 * An index over the contact list (the letter bar or the two-line keyboard): it reports the letter
 * touched to its listener.
 */
public interface IndexOverlayView {
	/** The letters of the index, A to Z, in the order the index shows them. */
	char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	/** The label drawn for each letter. */
	String[] labels = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	void setListener(CharInputListener listener);
}
