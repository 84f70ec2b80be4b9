/*
 * Exposes a ROS service that moves the robot into a pose stored as a file under ./pose. A request
 * is checked in order: the name must stay inside the pose directory, the file must exist, and the
 * robot must connect. Each failed check reports false, and the first two fail before any servo is
 * switched on. The first line of the file becomes the servo targets, which are played and waited
 * on before the servos are switched off.
 */
package org.calvenix.sota.ros_services;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotPose;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaPlayPoseRequest;
import calvenix_sota_modules.SotaPlayPoseResponse;

public class PlayPoseService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/play_pose";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    /**
     * Resolves the requested name against the absolute, normalized ./pose directory and accepts it
     * only if the result lies strictly below it: "a.txt" passes, "../a.txt" normalizes to outside
     * and fails, "" or "." resolves to the directory itself and fails, and an absolute name such
     * as "/tmp/a" replaces the base on resolve and fails.
     */
    private static boolean isInsidePoseDir(String poseFileName) {
        Path baseDir = Paths.get("./pose").toAbsolutePath().normalize();
        Path posePath = baseDir.resolve(poseFileName).normalize();
        return posePath.startsWith(baseDir) && !posePath.equals(baseDir);
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaPlayPose",
                (SotaPlayPoseRequest request, SotaPlayPoseResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    // This relative path is only logged until the containment check below has
                    // passed; after that it is tested for existence and read.
                    String poseFilePath =  "./pose/" + request.getPoseFileName();
                    if (!isInsidePoseDir(request.getPoseFileName())) {
                        CRobotUtil.Log(serviceName, poseFilePath + " is not in the pose directory.");
                        response.setIsSuccess(false);
                        return;
                    }
                    if (!Files.exists(Paths.get(poseFilePath))) {
                        CRobotUtil.Log(serviceName, poseFilePath + " does not exist.");
                        response.setIsSuccess(false);
                        return;
                    }
                    if (mem.Connect()) {
                        motion.InitRobot_Sota();
                        CRobotUtil.Log(serviceName, "Servo On");
                        motion.ServoOn();
                        List<Short> poseList = new ArrayList<>();
                        try (BufferedReader reader = Files.newBufferedReader(Paths.get(poseFilePath))) {
                            // Only the first line is read. Each field must parse as a short, so
                            // "0,-900,120" gives three values, and a field with spaces does not
                            // parse. An empty or unparsable file switches the servos off and fails.
                            poseList = Arrays.stream(reader.readLine().split(",")).map(Short::valueOf).collect(Collectors.toList());
                        } catch (IOException | NullPointerException | NumberFormatException e) {
                            e.printStackTrace();
                            motion.ServoOff();
                            response.setIsSuccess(false);
                            return;
                        }
                        CRobotPose pose = new CRobotPose();
                        // The parsed values are passed alongside motion.getDefaultIDs(), in the
                        // order they appear in the file.
                        pose.SetPose(motion.getDefaultIDs(), poseList.toArray(new Short[0]));
                        motion.play(pose, 1000);
                        // Waits for the motion started by play before the servos are switched off
                        // at the next step.
                        motion.waitEndinterpAll();
                        motion.ServoOff();
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
