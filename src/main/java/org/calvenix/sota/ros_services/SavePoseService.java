/*
 * Exposes a ROS service that records the robot's current servo positions into a file under ./pose,
 * in the one-line comma-separated form that the play-pose service reads back. The name is checked
 * against the pose directory before connecting. After a connection the servos are switched on, and
 * the positions are read and written. The servos are switched off on both the success and the
 * write-failure path.
 */
package org.calvenix.sota.ros_services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaSavePoseRequest;
import calvenix_sota_modules.SotaSavePoseResponse;

public class SavePoseService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/save_pose";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    /**
     * Accepts a name only if it resolves strictly inside the absolute, normalized ./pose
     * directory, so "../x", "/tmp/x", "" and "." are all refused while "x" or "sub/x" pass.
     */
    private static boolean isInsidePoseDir(String poseFileName) {
        Path baseDir = Paths.get("./pose").toAbsolutePath().normalize();
        Path posePath = baseDir.resolve(poseFileName).normalize();
        return posePath.startsWith(baseDir) && !posePath.equals(baseDir);
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaSavePose",
                (SotaSavePoseRequest request, SotaSavePoseResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    String poseFilePath = "./pose/" + request.getPoseFileName();
                    if (!isInsidePoseDir(request.getPoseFileName())) {
                        CRobotUtil.Log(serviceName, poseFilePath + " is not in the pose directory.");
                        response.setIsSuccess(false);
                        return;
                    }
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        // The writer creates the file or truncates an existing one, so saving
                        // under an existing name overwrites it; a missing ./pose directory raises
                        // IOException and fails the request.
                        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(poseFilePath), Charset.forName("UTF-8"))) {
                            // Each position becomes the decimal text of its short value, joined by
                            // commas with no trailing newline, for example 0,-900,120.
                            List<String> poseList = Arrays.stream(motion.getReadpos()).map(m -> String.valueOf(m.shortValue())).collect(Collectors.toList());
                            writer.write(String.join(",", poseList));
                        } catch (IOException e) {
                            e.printStackTrace();
                            motion.ServoOff();
                            response.setIsSuccess(false);
                            return;
                        }
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
