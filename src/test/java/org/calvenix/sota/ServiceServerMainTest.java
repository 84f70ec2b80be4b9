package org.calvenix.sota;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.calvenix.sota.utils.SotaUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the master (when none listens), the speech server stand-in and the program as the README does, and
 * calls each service with Debian's rosservice.
 */
class ServiceServerMainTest {
    private static final String PREFIX = "/calvenix/sota/" + SotaUtils.getHostName() + "/";
    private static final String GENPY = "P=calvenix_sota_modules; O=target/py/$P; I=\"-I$P:$P/msg\"\n"
            + "/usr/bin/python3 /usr/lib/genpy/genmsg_py.py -p $P -o $O/msg $I $P/msg/*.msg\n"
            + "/usr/bin/python3 /usr/lib/genpy/gensrv_py.py -p $P -o $O/srv $I $P/srv/*.srv\n"
            + "/usr/bin/python3 /usr/lib/genpy/genmsg_py.py --initpy -p $P -o $O/msg $I\n"
            + "/usr/bin/python3 /usr/lib/genpy/gensrv_py.py --initpy -p $P -o $O/srv $I\ntouch $O/__init__.py";
    private static Process master;
    private static ServiceServerMain server;

    @BeforeAll
    static void start() throws Exception {
        try {
            new Socket("localhost", 11311).close();
        } catch (IOException e) {
            master = new ProcessBuilder("rosmaster", "--core", "-p", "11311").redirectErrorStream(true)
                    .redirectOutput(new File("target/rosmaster.log")).start();
        }
        assertTrue(new ProcessBuilder("sh", "-c", GENPY).inheritIO().start().waitFor() == 0);
        Files.copy(Paths.get("stubs/speakerctl.sh"), Paths.get("speakerctl.sh"), StandardCopyOption.REPLACE_EXISTING);
        Files.createDirectories(Paths.get("standin"));
        for (int i = 0; i < 100 && !rosservice("list").startsWith("/"); i++) {
            Thread.sleep(200);
        }
        speech.SpeechServer.main(new String[] {"target/speech_server"});
        server = new ServiceServerMain();
        server.startServer();
        for (int i = 0; i < 100 && rosservice("list").split(PREFIX).length < 26; i++) {
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.stopServer();
        assertFalse(rosservice("list").contains(PREFIX));
        if (master != null) {
            master.destroy();
        }
    }

    private static String rosservice(String... args) throws Exception {
        String[] command = Arrays.copyOf(new String[] {"rosservice"}, args.length + 1);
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

    private static String call(String suffix, String... args) throws Exception {
        String[] command = Arrays.copyOf(new String[] {"call", PREFIX + suffix}, args.length + 2);
        System.arraycopy(args, 0, command, 2, args.length);
        return rosservice(command);
    }

    private static void assertAnswer(String expected, String suffix, String... args) throws Exception {
        String output = call(suffix, args);
        assertTrue(output.contains(expected), suffix + " answered " + output);
    }

    @Test
    void registersEveryServiceOfNodeMainSet() throws Exception {
        String list = rosservice("list");
        assertTrue(list.split(PREFIX).length == 26, list);
        assertFalse(list.contains("play_pose") || list.contains("save_pose"));
        assertAnswer("calvenix_sota_modules/SotaGetPose", "../../../../rosservice type " + PREFIX + "get_pose");
    }
}
