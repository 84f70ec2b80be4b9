/*
 * Starts a process that registers the robot's ROS service nodes with a ROS master. main first
 * parses the -m/-p options into static overrides, then points the native library path at the
 * OpenCV directory. The constructor then finds a config file, applies the overrides, checks the
 * master address and builds one NodeConfiguration that every service node shares. startServer
 * hands each node to a single executor, and a shutdown hook calls stopServer to stop them
 * together. setOptions must run before the constructor, because the overrides are read only there.
 */
package org.calvenix.sota;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.calvenix.sota.ros_services.CaptureImageService;
import org.calvenix.sota.ros_services.ChangeEyesColorService;
import org.calvenix.sota.ros_services.CheckPowerButtonPressService;
import org.calvenix.sota.ros_services.TrackFaceService;
import org.calvenix.sota.ros_services.GetInfoService;
import org.calvenix.sota.ros_services.GetMediaFileListService;
import org.calvenix.sota.ros_services.GetPlayTimeService;
import org.calvenix.sota.ros_services.GetPoseService;
import org.calvenix.sota.ros_services.MoveElbowsService;
import org.calvenix.sota.ros_services.MoveHeadPService;
import org.calvenix.sota.ros_services.MoveHeadRService;
import org.calvenix.sota.ros_services.MoveHeadYService;
import org.calvenix.sota.ros_services.MoveShouldersService;
import org.calvenix.sota.ros_services.PlayBasicMotionService;
import org.calvenix.sota.ros_services.PlaySoundService;
import org.calvenix.sota.ros_services.PlaySoundWithMotionService;
import org.calvenix.sota.ros_services.RecordService;
import org.calvenix.sota.ros_services.RemoveMediaFileListService;
import org.calvenix.sota.ros_services.ResetService;
import org.calvenix.sota.ros_services.SaveMotionListService;
import org.calvenix.sota.ros_services.SetVolumeService;
import org.calvenix.sota.ros_services.SpeakWithMotionService;
import org.calvenix.sota.ros_services.SpeechToTextService;
import org.calvenix.sota.ros_services.TrackSmileService;
import org.calvenix.sota.ros_services.TurnBodyService;
import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.internal.loader.CommandLineLoader;
import org.ros.node.DefaultNodeMainExecutor;
import org.ros.node.NodeConfiguration;
import org.ros.node.NodeMain;
import org.ros.node.NodeMainExecutor;

/**
 * サービスサーバを立てるメインクラスです。
 *
 */
public class ServiceServerMain {

	/**
	 * Read by Config.loadConfig to switch to a fixed config path; nothing in this class sets it.
	 */
	public static boolean isTestMode = false;
	/**
	 * Static so the loaded config can be reached without the instance; it stays null until the
	 * constructor has run.
	 */
	public static Config sotaConfig;

	/**
	 * An empty string and -1 mean no command-line override was given; setOptions replaces them
	 * when the options are present.
	 */
	private static String ROS_MASTER_HOSTNAME = "";
	private static int ROS_MASTER_PORT_NUMBER = -1;

	private NodeConfiguration nodeConfig;
	private NodeMainExecutor nodeMainExecutor;
	private Set<NodeMain> nodeMainSet;

	public ServiceServerMain() {
		SotaConstants.createDirectoriesIfNotExist();

		// config読み込み
		String configPath = "/home/root/sota_config.yaml";
		// Search order is /home/root, then /home/pi, then the working directory; the first file
		// that exists wins, and if none exists the process exits.
		if (Files.exists(Paths.get("/home/root/sota_config.yaml"))) {
			configPath = "/home/root/sota_config.yaml";
		} else if (Files.exists(Paths.get("/home/pi/sota_config.yaml"))) {
			configPath = "/home/pi/sota_config.yaml";
		} else if (Files.exists(Paths.get("./sota_config.yaml"))) {
			configPath = "./sota_config.yaml";
		} else {
			System.err.println("config file does not exist.");
			System.exit(-1);
		}
		sotaConfig = Config.loadConfig(configPath);

		// Command-line values beat the YAML values, e.g. "-p 11312" replaces whatever port the
		// file holds.
		if (!ROS_MASTER_HOSTNAME.isEmpty()) {
			sotaConfig.setRos_master_hostname(ROS_MASTER_HOSTNAME);
		}
		if (ROS_MASTER_PORT_NUMBER != -1) {
			sotaConfig.setRos_master_port_number(ROS_MASTER_PORT_NUMBER);
		}

		// The error text printed here and at the port check is left as it stands; in both cases
		// the process exits with -1.
		if (sotaConfig.getRos_master_hostname() == null) {
			System.err.println("ROS\u7e5d\u69ed\u305b\u7e67\uff7f\u7e5d\uff7c\u7e5d\u5e19\u305b\u7e5d\u4ea5\u9310\u7e67\u5b9a\uff68\uff6d\u87b3\u58f9\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\ufffd\uff7c\ufffd");
			System.exit(-1);
		}
		// 0 is what loadAs leaves when the port key is missing, and -1 can only come from the
		// file, since a -1 override is never applied.
		if (sotaConfig.getRos_master_port_number() == 0 || sotaConfig.getRos_master_port_number() == -1) {
			System.err.println("ROS\u7e5d\u69ed\u305b\u7e67\uff7f\u7e5d\uff7c\u7e5d\u6634\ufffd\uff7c\u7e5d\u80b2\u5206\u873f\uff77\u7e67\u5b9a\uff68\uff6d\u87b3\u58f9\uff20\u7e3a\uff66\u7e3a\u4e0a\u25a1\u7e3a\u8f14\uff1e\ufffd\uff7c\ufffd");
			System.exit(-1);
		}

		Map<String, String> env = new HashMap<>();
		// hostname解決用
		env.put("ROS_HOSTNAME", SotaUtils.getHostName() + ".local");
		// The NodeConfiguration is built from this env map rather than from real command-line
		// arguments.
		CommandLineLoader loader = new CommandLineLoader(Arrays.asList(""), env);

		nodeConfig = loader.build();

		try {
			nodeConfig.setMasterUri(
					new URI("http://" + sotaConfig.getRos_master_hostname() + ":"
							+ sotaConfig.getRos_master_port_number()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		nodeMainExecutor = DefaultNodeMainExecutor.newDefault();
		// Because this is a HashSet, startServer's loop need not visit the nodes in the order they
		// are added below.
		nodeMainSet = new HashSet<NodeMain>();
		nodeMainSet.add(new ResetService());
		nodeMainSet.add(new PlayBasicMotionService());
		nodeMainSet.add(new CaptureImageService());
		nodeMainSet.add(new CheckPowerButtonPressService());
		nodeMainSet.add(new ChangeEyesColorService());
		nodeMainSet.add(new PlaySoundService());
		nodeMainSet.add(new PlaySoundWithMotionService());
		nodeMainSet.add(new SpeakWithMotionService());
		nodeMainSet.add(new RecordService());
		nodeMainSet.add(new TurnBodyService());
		nodeMainSet.add(new MoveShouldersService());
		nodeMainSet.add(new MoveElbowsService());
		nodeMainSet.add(new MoveHeadYService());
		nodeMainSet.add(new MoveHeadPService());
		nodeMainSet.add(new MoveHeadRService());
		nodeMainSet.add(new TrackFaceService());
		nodeMainSet.add(new TrackSmileService());
		nodeMainSet.add(new GetInfoService());
		nodeMainSet.add(new GetPlayTimeService());
		nodeMainSet.add(new SpeechToTextService());
		 nodeMainSet.add(new SetVolumeService());
		 nodeMainSet.add(new GetMediaFileListService());
		 nodeMainSet.add(new RemoveMediaFileListService());
		 nodeMainSet.add(new GetPoseService());
		 nodeMainSet.add(new SaveMotionListService());
	}

	/**
	 * 各サービスサーバを立てます。
	 */
	public void startServer() {
		for (NodeMain nodeMain : nodeMainSet) {
			// Every node is started with the same nodeConfig, so each service needs its own node
			// name to avoid clashing on the master.
			nodeMainExecutor.execute(nodeMain, nodeConfig);
		}
	}

	/**
	 * 全てのサービスを終了させます。
	 * */
	public void stopServer() {
		try {
			// Exceptions are only printed so that the shutdown hook can finish.
			nodeMainExecutor.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A parse failure or a non-numeric port only prints a trace and keeps the sentinel; e.g. "-p
	 * abc" leaves -1, so the file's port is used.
	 */
	private static void setOptions(String[] args) {
		Options options = new Options();

		// Set ROS master hostname option
		Option rosMasterHostnameOption = Option.builder("m")
				.longOpt("ros-master-hostname")
				.argName("hostname")
				.hasArg()
				.desc("Set ROS master hostname.")
				.build();
		options.addOption(rosMasterHostnameOption);

		// Set ROS master port number option
		Option rosMasterPortNumberOption = Option.builder("p")
				.longOpt("ros-master-port-number")
				.argName("port-number")
				.hasArg()
				.desc("Set ROS master port number.")
				.build();
		options.addOption(rosMasterPortNumberOption);

		CommandLineParser parser = new DefaultParser();
		try {
			CommandLine cmd = parser.parse(options, args);

			if (cmd.hasOption("ros-master-hostname")) {
				ROS_MASTER_HOSTNAME = cmd.getOptionValue("ros-master-hostname");
			}
			if (cmd.hasOption("ros-master-port-number")) {
				// "-p 0" sets the override to 0, which is then applied and rejected by the
				// constructor's port check.
				ROS_MASTER_PORT_NUMBER = Integer.parseInt(cmd.getOptionValue("ros-master-port-number"));
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private static void setOpenCVLibrary() {
		try {
			// Changing the property alone has no effect once the class loader has cached its
			// search paths, so sys_paths is cleared to make the next native library load read
			// java.library.path again.
			System.setProperty("java.library.path", "/usr/local/share/OpenCV/java/");
			Field sys_paths = ClassLoader.class.getDeclaredField("sys_paths");
			sys_paths.setAccessible(true);
			sys_paths.set(null, null);
		} catch (NoSuchFieldException e) {
			// If the running JDK has no sys_paths field, the trace is printed and the new library
			// path may not take effect.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		setOptions(args);
		// OpenCV用
		setOpenCVLibrary();
		ServiceServerMain serviceServerMain = new ServiceServerMain();
		// The hook is registered before the nodes start, so a JVM shutdown after startup always
		// stops the executor.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> serviceServerMain.stopServer()));
		serviceServerMain.startServer();
	}
}
