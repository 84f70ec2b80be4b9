package org.calvenix.sota.utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import jp.vstone.RobotLib.CPlayWave;
import jp.vstone.RobotLib.CRecordMic;
import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotPose;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;
import jp.vstone.sotatalk.MotionAsSotaWish;

import org.calvenix.sota.ServiceServerMain;
import org.calvenix.sota.model.Motion;
import org.calvenix.sota.model.MotionElement;
import org.calvenix.sota.model.MotionList;
import org.calvenix.sota.model.Pose;
import org.yaml.snakeyaml.Yaml;

public class SotaUtils {
	
	private static final String SET_VOLUME_SCRIPT = "speakerctl.sh";
	
	/**
	 * Get Platform
	 * @return Edison or RaspberryPi
	 */
	public static String getPlatform() {
		// Only a home directory of exactly "/home/root" counts as Edison; every other value yields
		// "RaspberryPi".
		if( System.getProperty( "user.home" ).equals( "/home/root" ) ) {
			// if the home directory for the current user is root, the board is Edison.
			return "Edison";
		}
		return "RaspberryPi";
	}
	
	/**
	 * Get hostname.
	 * @return hostname
	 */
	public static String getHostName() {
		try {
			// exec 'hostname' and get the output message.
			Process process = new ProcessBuilder( "hostname" ).start();
			// Only the first output line is used; if the command prints nothing, readLine returns
			// null and so does this method.
			return new BufferedReader( new InputStreamReader( process.getInputStream() ) ).readLine();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return "localhost";
	}
	
	/**
	 * Get IP address.
	 * @return IP address as String object.
	 */
	public static String getIp() {
		try {
			// The ".local" suffix is appended to the host name before resolving. If resolution
			// fails, the loopback string is returned instead of throwing.
			return Inet4Address.getByName( SotaUtils.getHostName() + ".local" ).getHostAddress();
		} catch ( UnknownHostException e ) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
	
	/**
	 * Change Sota's eye color.
	 * @param serviceName service name as String object.
	 * @param motion instance of CSotaMotion class.
	 * @param color color to change.
	 * @param waitInSecond time in seconds for the pose change.
	 */
	public static void changeEyeColor( String serviceName, CSotaMotion motion, Color color, int waitInSecond ) {
		CRobotPose pose = motion.getReadPose(); // current pose
		// Both eyes get the same color. The other two arguments stay fixed at 255 and green.
		pose.setLED_Sota( color, color, 255, Color.GREEN ); // change the eye color to given color.
		CRobotUtil.Log( serviceName, "Change eye color" );
		// Seconds become milliseconds for the interpolation time, e.g. 1 becomes 1000.
		motion.play( pose, waitInSecond * 1000 ); // set the pose and wait.
		motion.waitEndinterpAll(); // wait until the motion has finished.
	}
	
	/**
	 * Record voice.
	 * @param serviceName service name as String object.
	 * @param recordFilePath recorded voice file path.
	 * @param recordingTime recording time in second.
	 * @return true: record finished, false: failed to record
	 */
	public static boolean record( String serviceName, String recordFilePath, int recordingTime ) {
		CRobotMem mem = new CRobotMem();
		CSotaMotion motion = new CSotaMotion( mem );
		// exec if connected successfully.
		if ( mem.Connect() ) {
			CRobotUtil.Log( serviceName, "Rev. " + mem.FirmwareRev.get() );
			motion.InitRobot_Sota(); // initialize sota.
			CRobotUtil.Log( serviceName, "Servo On" );
			motion.ServoOn(); // servo on.
			// The eyes stay blue for the length of the recording and turn black once it ends.
			SotaUtils.changeEyeColor( serviceName, motion, Color.BLUE, 1 );
			CRecordMic mic = new CRecordMic();
			// Seconds become milliseconds, e.g. 5 becomes 5000.
			mic.startRecording( recordFilePath, recordingTime * 1000 ); // start to record.
			mic.waitend(); // wait until the recording has finished.
			SotaUtils.changeEyeColor( serviceName, motion, Color.BLACK, 1 );
			CRobotUtil.Log( serviceName, "Servo Off" );
			motion.ServoOff(); // servo off.
			return true;
		}
		return false;
	}
	
	/**
	 * Move the servos ids to positions over 1000 ms; the other servos stay.
	 * @return true: played, false: failed to connect
	 */
	public static boolean playPose( String serviceName, Byte[] ids, Short[] positions ) {
		CRobotMem mem = new CRobotMem();
		CSotaMotion motion = new CSotaMotion( mem );
		if ( mem.Connect() ) {
			CRobotUtil.Log( serviceName, "Rev. " + mem.FirmwareRev.get() );
			motion.InitRobot_Sota(); // initialize sota.
			CRobotUtil.Log( serviceName, "Servo On" );
			motion.ServoOn(); // servo on.
			CRobotPose pose = new CRobotPose();
			pose.SetPose( ids, positions );
			motion.play( pose, 1000 );
			motion.waitEndinterpAll(); // wait until the motion has finished.
			CRobotUtil.Log( serviceName, "Servo Off" );
			motion.ServoOff(); // servo off.
			return true;
		}
		return false;
	}
	
	public static boolean setVolume( int level ) {
		// The script is resolved against the working directory and gets the platform name before
		// the level.
		String[] command = { "sh", SET_VOLUME_SCRIPT, SotaUtils.getPlatform(), String.valueOf( level ) };
		try {
			// exec does not wait for the script. A true result only means it was started, not that
			// the volume changed.
			Runtime.getRuntime().exec( command );
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public static void sayFile( String serviceName, CSotaMotion motion, Color eyeColor, String motionType, String wavFilePath ) {
		Map<String, Motion> nameMotionMap = SotaUtils.loadMotionMap();
		motion.InitRobot_Sota(); // initialize
		CRobotUtil.Log( serviceName, "Servo On" );
		motion.ServoOn(); // servo on.
		MotionAsSotaWish motionAsSotaWish = new MotionAsSotaWish( motion );
		motionAsSotaWish.setLEDColorMot( eyeColor );
		// Names are matched case-sensitively. Any unknown name that is also absent from the YAML
		// list falls back to the "talk" motion.
		switch ( motionType ) {
		case "Hello":
			motionAsSotaWish.SayFile( wavFilePath, "hello" );
			break;
		case "Call":
			motionAsSotaWish.SayFile( wavFilePath, "call" );
			break;
		case "Talk":
			motionAsSotaWish.SayFile( wavFilePath, "talk" );
			break;
		case "Low":
			motionAsSotaWish.SayFile( wavFilePath, "low" );
			break;
		case "Bye":
			motionAsSotaWish.SayFile( wavFilePath, "bye" );
			break;
		default:
			if ( nameMotionMap.containsKey( motionType ) ) {
				SotaUtils.changeEyeColor( serviceName, motion, eyeColor, 1 );
				CPlayWave.PlayWave( wavFilePath );
				Motion customMotion = nameMotionMap.get( motionType );
				SotaUtils.playMotion( motion, customMotion );
				break;
			}
			motionAsSotaWish.SayFile( wavFilePath, "talk" ); // say the wav file.
			break;
		}
		// Every branch ends with black eyes and the servos off.
		SotaUtils.changeEyeColor( serviceName, motion, Color.BLACK, 1 );
		motion.ServoOff(); // servo off.
	}
	
	/**
	 * Load the motions of ./motion/sota_motion_list.yaml by name.
	 * @return motion name to motion, empty when the file is absent
	 */
	public static Map<String, Motion> loadMotionMap() {
		// The path is relative to the working directory. If the file is absent, only the five
		// built-in motion names play custom motions.
		Path motionListFilePath = Paths.get( "./motion/sota_motion_list.yaml" );
		Map<String, Motion> nameMotionMap = new HashMap<>();
		if ( Files.exists( motionListFilePath ) ) {
			Yaml yaml = new Yaml();
			try ( Reader reader = Files.newBufferedReader( motionListFilePath, Charset.forName( "UTF-8" ) ) ){
				MotionList motionList = yaml.loadAs( reader, MotionList.class );
				// If two motions share a name, the later entry replaces the earlier one.
				for ( Motion m : motionList.getMotion_list() ) {
					nameMotionMap.put( m.getName(), m );
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println( "Failed to load motion list file." );
			}
		}
		return nameMotionMap;
	}
	
	/**
	 * Play a custom motion pose by pose. The servos must be on.
	 */
	public static void playMotion( CSotaMotion motion, Motion customMotion ) {
		Map<String, Pose> namePoseMap = new HashMap<>();
		for ( Pose p : customMotion.getPose_list() ) {
			// If two poses share a name, the later pose wins. Each element's pose name is
			// expected to be in this list.
			namePoseMap.put( p.getName(), p );
		}
		for ( MotionElement element : customMotion.getElement_list() ) {
			Pose pose = namePoseMap.get( element.getPose_name() );
			CRobotPose robotPose = new CRobotPose();
			robotPose.SetPose( motion.getDefaultIDs(), pose.getPose().toArray( new Short[0] ) );
			// Element time is in seconds, e.g. 2 becomes 2000 ms. Each step waits for the
			// previous one to finish.
			motion.play( robotPose, element.getTime() * 1000 );
			motion.waitEndinterpAll(); // wait until the motion has finished.
		}
	}
	
	public static void getFileFromROSServer( String url, String saveFilePath ) {
		Process process;
		try {
			// With -O, wget writes to saveFilePath. The exit code is ignored, so the caller gets
			// no failure signal.
			process = new ProcessBuilder( "wget", "-O", saveFilePath, url ).start();
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get ./sound/soundFileName from the ROS master's HTTP server when it is missing.
	 * @return true: the file exists and is not empty
	 */
	public static boolean fetchSound( String soundFileName ) {
		File file = new File( SotaConstants.SOUND_DIR + soundFileName );
		if ( !file.exists() ) {
			SotaUtils.getFileFromROSServer( "http://" + ServiceServerMain.sotaConfig.getRos_master_hostname() + ":8085/calvenix_sota_modules/sound/" + soundFileName, file.getPath() );
		}
		if ( file.length() == 0 ) {
			// wget -O leaves an empty file when the download fails.
			file.delete();
			return false;
		}
		return true;
	}
	
	/**
	 * True only when fileName resolves to a path strictly below dir after normalising.
	 */
	public static boolean isInsideDir( String dir, String fileName ) {
		Path baseDir = Paths.get( dir ).toAbsolutePath().normalize();
		Path path = baseDir.resolve( fileName ).normalize();
		return path.startsWith( baseDir ) && !path.equals( baseDir );
	}

}
