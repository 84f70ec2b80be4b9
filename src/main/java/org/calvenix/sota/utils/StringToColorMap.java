/*
 * Maps colour words to java.awt.Color constants through a public static HashMap that is filled
 * once when the class loads. Lookups are exact and case-sensitive, so an unknown or differently
 * cased word gets null from get.
 */
package org.calvenix.sota.utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class StringToColorMap {
	
	public static Map<String, Color> colorMap = new HashMap<>();
	
	static {
		// Each of the six colours has three keys: an English word, one escaped character, and that
		// character followed by the same second character used for every colour.
		colorMap.put( "red", Color.RED );
		colorMap.put( "\u8d64", Color.RED );
		colorMap.put( "\u8d64\u8272", Color.RED );
		colorMap.put( "blue", Color.BLUE );
		colorMap.put( "\u9752", Color.BLUE );
		colorMap.put( "\u9752\u8272", Color.BLUE );
		colorMap.put( "green", Color.GREEN );
		colorMap.put( "\u7dd1", Color.GREEN );
		colorMap.put( "\u7dd1\u8272", Color.GREEN );
		colorMap.put( "yellow", Color.YELLOW );
		colorMap.put( "\u9ec4", Color.YELLOW );
		colorMap.put( "\u9ec4\u8272", Color.YELLOW );
		colorMap.put( "black", Color.BLACK );
		colorMap.put( "\u9ed2", Color.BLACK );
		colorMap.put( "\u9ed2\u8272", Color.BLACK );
		colorMap.put( "white", Color.WHITE );
		colorMap.put( "\u767d", Color.WHITE );
		colorMap.put( "\u767d\u8272", Color.WHITE );
	}
	
}
