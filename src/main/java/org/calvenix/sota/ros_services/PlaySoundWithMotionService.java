/*
 * Speaks a sound file with a motion. Once fetchSound reports the requested file and the robot
 * connects, it hands SotaUtils.sayFile the motion object, an eye colour, the requested motion type
 * and the full sound path.
 */
package org.calvenix.sota.ros_services;

import java.awt.Color;

import jp.vstone.RobotLib.CRobotMem;
import jp.vstone.RobotLib.CRobotUtil;
import jp.vstone.RobotLib.CSotaMotion;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.calvenix.sota.utils.StringToColorMap;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaPlaySoundWithMotionRequest;
import calvenix_sota_modules.SotaPlaySoundWithMotionResponse;

/**
 * Service node that plays a sound file with a motion and an eye colour.
 */
public class PlaySoundWithMotionService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/play_sound_with_motion";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaPlaySoundWithMotion",
                (SotaPlaySoundWithMotionRequest request, SotaPlaySoundWithMotionResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    String name = request.getSoundFileName();
                    CRobotMem mem = new CRobotMem();
                    CSotaMotion motion = new CSotaMotion(mem);
                    // Unlike the other services here, this one does not call InitRobot_Sota,
                    // ServoOn or ServoOff. The motion object goes to sayFile as it is after
                    // Connect.
                    if (SotaUtils.fetchSound(name) && mem.Connect()) {
                        // A colour name that is not in StringToColorMap.colorMap falls back to
                        // Color.BLACK through getOrDefault.
                        Color color = StringToColorMap.colorMap.getOrDefault(request.getEyesColor(), Color.BLACK);
                        // The sound path is SOUND_DIR joined with the same name fetchSound was
                        // given. Success is set once sayFile returns.
                        SotaUtils.sayFile(serviceName, motion, color, request.getMotionType(), SotaConstants.SOUND_DIR + name);
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
