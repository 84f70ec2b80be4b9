/*
 * @BeforeAll reuses a ROS master already listening on port 11311 or starts rosmaster, generates
 * Python message modules with genpy so that rosservice can decode the package's types, waits for
 * the master, and starts the speech server and ServiceServerMain in this JVM. Each test calls
 * services through the rosservice command line and checks text in the printed answer, sometimes
 * also files left on disk. @AfterAll stops the server, destroys only a master it started itself,
 * and checks that no service under this host's prefix is still listed.
 */
package org.calvenix.sota;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.calvenix.sota.utils.SotaUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the master (when none listens), the speech server stand-in and the program as the README does, then
 * calls each service with Debian's rosservice.
 */
class ServiceServerMainTest {
    /**
     * Starts and ends with a slash, as rosservice prints names, so splitting a listing around it
     * counts this host's services.
     */
    private static final String PREFIX = "/calvenix/sota/" + SotaUtils.getHostName() + "/";
    /**
     * Runs genpy over calvenix_sota_modules/msg and srv into target/py, then writes the package
     * __init__ files, so rosservice can import the types with PYTHONPATH set to target/py.
     */
    private static final String GENPY = "P=calvenix_sota_modules; O=target/py/$P; I=\"-I$P:$P/msg\"\n"
            + "/usr/bin/python3 /usr/lib/genpy/genmsg_py.py -p $P -o $O/msg $I $P/msg/*.msg\n"
            + "/usr/bin/python3 /usr/lib/genpy/gensrv_py.py -p $P -o $O/srv $I $P/srv/*.srv\n"
            + "/usr/bin/python3 /usr/lib/genpy/genmsg_py.py --initpy -p $P -o $O/msg $I\n"
            + "/usr/bin/python3 /usr/lib/genpy/gensrv_py.py --initpy -p $P -o $O/srv $I\ntouch $O/__init__.py";
    /**
     * Stays null when a master was already running, so stop() destroys only a master this class
     * launched.
     */
    private static Process master;
    private static ServiceServerMain server;

    @BeforeAll
    static void start() throws Exception {
        // A successful connect means some master already listens on 11311; only when it fails is
        // rosmaster started, logging to target/rosmaster.log.
        try {
            new Socket("localhost", 11311).close();
        } catch (IOException e) {
            master = new ProcessBuilder("rosmaster", "--core", "-p", "11311").redirectErrorStream(true)
                    .redirectOutput(new File("target/rosmaster.log")).start();
        }
        // The generation script must exit with 0, so setup fails here rather than in every later
        // rosservice call.
        assertEquals(0, new ProcessBuilder("sh", "-c", GENPY).inheritIO().start().waitFor());
        Files.copy(Paths.get("stubs/speakerctl.sh"), Paths.get("speakerctl.sh"), StandardCopyOption.REPLACE_EXISTING);
        // The standin folder must exist before the sensor and volume tests write into it.
        Files.createDirectories(Paths.get("standin"));
        // Polls until rosservice list prints a name starting with '/', meaning the master answers;
        // it gives up silently after 100 tries 200 ms apart (about 20 s).
        for (int i = 0; i < 100 && !rosservice("list").startsWith("/"); i++) {
            Thread.sleep(200);
        }
        // Serves from target/speech_server; playsLocalAndServedSounds puts served.wav under that
        // folder.
        speech.SpeechServer.main(new String[] {"target/speech_server"});
        server = new ServiceServerMain();
        server.startServer();
        // Waits, again up to about 20 s, until 25 names with this host's prefix are listed, the
        // count that registersEveryServiceOfNodeMainSet asserts.
        for (int i = 0; i < 100 && rosservice("list").split(PREFIX).length < 26; i++) {
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.stopServer();
        // The listing is taken after stopServer but before the master is destroyed, because it
        // needs a live master; the assertion comes last so the master is destroyed even when it
        // fails.
        String list = rosservice("list");
        if (master != null) {
            master.destroy();
        }
        assertFalse(list.contains(PREFIX), list);
    }

    /**
     * Runs rosservice against localhost:11311 with stderr merged into stdout, and reads all output
     * before waitFor so that the child cannot block on a full pipe. The exit code is not checked,
     * so failures show only as text in the returned output, joined by \n with a trailing \n.
     */
    private static String rosservice(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "rosservice";
        System.arraycopy(args, 0, command, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("ROS_MASTER_URI", "http://localhost:11311");
        builder.environment().put("PYTHONPATH", new File("target/py").getAbsolutePath());
        Process process = builder.start();
        String output = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).lines()
                .collect(Collectors.joining("\n", "", "\n"));
        process.waitFor();
        return output;
    }

    private static void assertAnswer(String expected, String suffix, String request) throws Exception {
        // The request is YAML as rosservice call takes it; the check is a substring match, and the
        // failure message shows the whole output.
        String output = rosservice("call", PREFIX + suffix, request);
        assertTrue(output.contains(expected), suffix + " " + request + " answered " + output);
    }

    @Test
    void registersEveryServiceOfNodeMainSet() throws Exception {
        String list = rosservice("list");
        // split yields one more piece than there are occurrences of PREFIX, so 26 means exactly 25
        // services of this host.
        assertEquals(26, list.split(PREFIX).length, list);
        assertFalse(list.contains("play_pose") || list.contains("save_pose"));
        assertTrue(rosservice("type", PREFIX + "get_pose").contains("calvenix_sota_modules/SotaGetPose"));
    }

    @Test
    void movesServosAndReadsThePoseBack() throws Exception {
        // get_pose reports positions in the order body, left shoulder, left elbow, right shoulder,
        // right elbow, head y, head p, head r, so these calls give 100, -900, -10, 900, 10, 300,
        // 20, 30; reset brings all eight back to 0.
        assertAnswer("is_success: True", "turn_body", "position: 100");
        assertAnswer("is_success: True", "move_shoulders", "{left_position: -900, right_position: 900}");
        assertAnswer("is_success: True", "move_elbows", "{left_position: -10, right_position: 10}");
        assertAnswer("is_success: True", "move_head_y", "position: 300");
        assertAnswer("is_success: True", "move_head_p", "position: 20");
        assertAnswer("is_success: True", "move_head_r", "position: 30");
        assertAnswer("pose: [100, -900, -10, 900, 10, 300, 20, 30]", "get_pose", "{}");
        assertAnswer("is_success: True", "reset", "{}");
        assertAnswer("pose: [0, 0, 0, 0, 0, 0, 0, 0]", "get_pose", "{}");
    }

    @Test
    void savedMotionListPlaysBack() throws Exception {
        // Every motion shares the same two poses: wave ends on up (1 to 8), bow ends on down (8 to
        // 1), and broken names a pose absent from its pose_list.
        String poses = "pose_list: [{name: up, pose: [1, 2, 3, 4, 5, 6, 7, 8]}, {name: down, pose: [8, 7, 6, 5, 4, 3, 2, 1]}]";
        assertAnswer("is_success: True", "save_motion_list", "motion_list: [{name: wave, " + poses
                + ", element_list: [{pose_name: down, time: 1}, {pose_name: up, time: 1}]}, {name: bow, " + poses
                + ", element_list: [{pose_name: up, time: 1}, {pose_name: down, time: 1}]}, {name: broken, "
                + poses + ", element_list: [{pose_name: missing, time: 1}]}]");
        assertAnswer("is_success: True", "play_basic_motion", "motion_name: wave");
        assertAnswer("pose: [1, 2, 3, 4, 5, 6, 7, 8]", "get_pose", "{}");
        // motion_type bow picks the saved motion named bow, as the down pose read back next shows.
        assertAnswer("is_success: True", "speak_with_motion",
                "{text: 'bow', language: english, engine_type: SotaCloud, motion_type: bow, eyes_color: red}");
        assertAnswer("pose: [8, 7, 6, 5, 4, 3, 2, 1]", "get_pose", "{}");
        assertAnswer("is_success: False", "play_basic_motion", "motion_name: unknown");
        // A builder that throws is answered with an error and the server goes on.
        assertAnswer("responded with an error", "play_basic_motion", "motion_name: broken");
        // Saving an empty list replaces the earlier one, so wave is no longer found.
        assertAnswer("is_success: True", "save_motion_list", "motion_list: []");
        assertAnswer("is_success: False", "play_basic_motion", "motion_name: wave");
    }

    @Test
    void speaksWithEachEngineIntoTheVoiceCache() throws Exception {
        for (String engine : new String[] {"OpenJTalk", "SotaCloud"}) {
            // The nanoTime suffix makes each text new; the cache file name is the SHA-1 hex of the
            // text plus .wav.
            String text = engine + " " + System.nanoTime();
            assertAnswer("is_success: True", "speak_with_motion", "{text: '" + text
                    + "', language: english, engine_type: " + engine + ", motion_type: Hello, eyes_color: blue}");
            assertTrue(Files.exists(Paths.get("voice/" + DigestUtils.shaHex(text) + ".wav")));
        }
        // The Japanese short name for yellow lights the eyes yellow (the robot stand-in prints what it plays).
        PrintStream out = System.out;
        // Capturing works because the server runs in this JVM; System.out is swapped only for this
        // one call and restored in finally. The check then looks for pure yellow (255, 255, 0) in
        // the printed Color.
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        System.setOut(new PrintStream(played, true));
        try {
            assertAnswer("is_success: True", "change_eyes_color", "{color_name: \"\\u9ec4\", speed: 1}");
        } finally {
            System.setOut(out);
        }
        assertTrue(played.toString().contains("[java.awt.Color[r=255,g=255,b=0]"), played.toString());
    }

    @Test
    void playsLocalAndServedSounds() throws Exception {
        // served.wav exists only on the speech server side because any local copy is deleted
        // first; nobody.wav exists nowhere, so play_sound answers false and leaves no file in
        // sound/.
        Files.write(Paths.get("target/speech_server/calvenix_sota_modules/sound/served.wav"), new byte[] {1});
        Files.deleteIfExists(Paths.get("sound/served.wav"));
        assertAnswer("is_success: True", "play_sound", "sound_file_name: served.wav");
        assertAnswer("is_success: True", "play_sound_with_motion",
                "{sound_file_name: served.wav, motion_type: Hello, eyes_color: none}");
        assertAnswer("is_success: False", "play_sound", "sound_file_name: nobody.wav");
        assertFalse(Files.exists(Paths.get("sound/nobody.wav")));
    }

    @Test
    void recordsAndMeasuresSound() throws Exception {
        // Records 2 s into record/two.wav and copies it into sound/, where get_play_time looks for
        // it, so 2.0 is expected back.
        assertAnswer("is_success: True", "record", "{record_file_name: two.wav, recording_time: 2}");
        Files.copy(Paths.get("record/two.wav"), Paths.get("sound/two.wav"), StandardCopyOption.REPLACE_EXISTING);
        assertAnswer("play_time: 2.0", "get_play_time", "sound_file_name: two.wav");
        assertAnswer("is_success: False", "get_play_time", "sound_file_name: missing.wav");
        assertAnswer("is_success: False", "speech_to_text", "{recording_time: 1, language: english}");
    }

    @Test
    void setVolumeRunsTheVolumeScript() throws Exception {
        // The file may appear only after set_volume answers, so the test polls up to 50 times 100
        // ms; it must hold the platform name, a space and the level.
        Path volume = Paths.get("standin/volume");
        Files.deleteIfExists(volume);
        assertAnswer("is_success: True", "set_volume", "level: 5");
        for (int i = 0; i < 50 && !Files.exists(volume); i++) {
            Thread.sleep(100);
        }
        assertEquals(SotaUtils.getPlatform() + " 5", new String(Files.readAllBytes(volume), "UTF-8").trim());
    }

    @Test
    void sensorsFollowTheStandInInput() throws Exception {
        // Each row gives the file under standin, the service suffix, the request field and the
        // answer field; an empty file being present makes a 1-second check answer true, and its
        // absence makes it answer false.
        String[][] sensors = {{"power_button", "check_power_button_press", "waiting_time", "is_pressed"},
                {"smile", "track_smile", "tracking_time", "is_success"}, {"face", "track_face", "tracking_time", "is_success"}};
        for (String[] sensor : sensors) {
            Path input = Paths.get("standin", sensor[0]);
            Files.write(input, new byte[0]);
            assertAnswer(sensor[3] + ": True", sensor[1], sensor[2] + ": 1");
            Files.delete(input);
            assertAnswer(sensor[3] + ": False", sensor[1], sensor[2] + ": 1");
        }
    }

    @Test
    void capturesListsAndRemovesMediaFiles() throws Exception {
        assertAnswer("is_success: True", "capture_image", "image_file_name: shot.jpg");
        byte[] image = Files.readAllBytes(Paths.get("image/shot.jpg"));
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertTrue(image[0] == (byte) 0xFF && image[1] == (byte) 0xD8);
        assertAnswer("- shot.jpg", "get_media_file_list", "media_type: image");
        assertAnswer("is_success: False", "get_media_file_list", "media_type: other");
        // A name containing ../ must be refused, and sota_config.yaml in the working directory
        // must still exist afterwards.
        assertAnswer("is_success: False", "remove_media_file_list", "{media_type: image, file_list: [../sota_config.yaml]}");
        assertTrue(Files.exists(Paths.get("sota_config.yaml")));
        assertAnswer("is_success: True", "remove_media_file_list", "{media_type: image, file_list: [shot.jpg]}");
        assertFalse(Files.exists(Paths.get("image/shot.jpg")));
        // Removing a file that is already gone answers false.
        assertAnswer("is_success: False", "remove_media_file_list", "{media_type: image, file_list: [shot.jpg]}");
    }

    @Test
    void getInfoAnswersThisMachine() throws Exception {
        assertAnswer("host_name: \"" + SotaUtils.getHostName() + "\"\nip: \"127.0.0.1\"\nplatform: \""
                + SotaUtils.getPlatform() + "\"", "get_info", "{}");
    }
}
