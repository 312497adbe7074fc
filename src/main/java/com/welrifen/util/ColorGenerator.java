package com.welrifen.util;

/**
 * Picks a colour from a fixed palette by key, so the same key always gets the same colour.
 */
public class ColorGenerator {

	private static final String[] PALETTE = {
		"#e57373", "#f06292", "#ba68c8", "#9575cd", "#7986cb", "#64b5f6", "#4fc3f7", "#4dd0e1",
		"#4db6ac", "#81c784", "#aed581", "#ff8a65", "#d4e157", "#ffd54f", "#ffb74d", "#a1887f",
		"#90a4ae"
	};

	public String getColor(int key) {
		// Math.abs is applied after the remainder, so negative keys work: -3 % 17 is -3, which
		// gives index 3.
		return PALETTE[Math.abs(key % PALETTE.length)];
	}
}
