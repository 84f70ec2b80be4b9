/*
 * Names the media folders, maps each media type name used by the services to its folder, and
 * creates missing folders on demand.
 */
package org.calvenix.sota.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Media folders, relative to the working directory.
 */
public class SotaConstants {
	
	public static final String POSE_DIR = "./pose/";
	public static final String MOTION_DIR = "./motion/";
	public static final String VOICE_DIR = "./voice/";
	public static final String SOUND_DIR = "./sound/";
	public static final String RECORD_DIR = "./record/";
	public static final String IMAGE_DIR = "./image/";
	
	/** Media type name to its folder. */
	public static final Map<String, String> MEDIA_DIR_MAP = new HashMap<>();
	
	static {
		MEDIA_DIR_MAP.put( "pose", POSE_DIR );
		MEDIA_DIR_MAP.put( "motion", MOTION_DIR );
		MEDIA_DIR_MAP.put( "voice", VOICE_DIR );
		MEDIA_DIR_MAP.put( "sound", SOUND_DIR );
		MEDIA_DIR_MAP.put( "record", RECORD_DIR );
		MEDIA_DIR_MAP.put( "image", IMAGE_DIR );
	}
	
	public static void createDirectoriesIfNotExist() {
		for ( String dir : MEDIA_DIR_MAP.values() ) {
			// mkdirs also makes missing parents and returns false instead of throwing when the
			// folder already exists, so repeated calls do no harm; its result is ignored.
			new File( dir ).mkdirs();
		}
	}
	
}
