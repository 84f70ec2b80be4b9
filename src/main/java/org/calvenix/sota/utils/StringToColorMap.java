package org.calvenix.sota.utils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps color names to AWT colors. Keys must match exactly and case-sensitively, and an unknown
 * name gets null from the map. The shared static map is filled once when the class loads.
 */
public class StringToColorMap {
	
	public static Map<String, Color> colorMap = new HashMap<>();
	
	static {
		colorMap.put( "red", Color.RED );
		colorMap.put( "\u894d\uff64", Color.RED );
		colorMap.put( "\u894d\uff64\u6ff6\uff72", Color.RED );
		colorMap.put( "blue", Color.BLUE );
		colorMap.put( "\u9af1\ufffd", Color.BLUE );
		colorMap.put( "\u9af1\u5b9a\u7261", Color.BLUE );
		colorMap.put( "green", Color.GREEN );
		colorMap.put( "\u90b1\ufffd", Color.GREEN );
		colorMap.put( "\u90b1\u984c\u7261", Color.GREEN );
		colorMap.put( "yellow", Color.YELLOW );
		colorMap.put( "\u9b9f\ufffd", Color.YELLOW );
		colorMap.put( "\u9b9f\ufffd\u6ff6\uff72", Color.YELLOW );
		colorMap.put( "black", Color.BLACK );
		colorMap.put( "\u9b9f\ufffd", Color.BLACK );
		colorMap.put( "\u9b9f\u5b9a\u7261", Color.BLACK );
		colorMap.put( "white", Color.WHITE );
		colorMap.put( "\u900b\uff7d", Color.WHITE );
		colorMap.put( "\u900b\uff7d\u6ff6\uff72", Color.WHITE );
	}
	
}
