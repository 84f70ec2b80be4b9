/*
 * Deletes the requested names from the folder of the requested media type. Success needs a known
 * type and every single deletion to pass.
 */
package org.calvenix.sota.ros_services;

import java.io.File;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaRemoveMediaFileListRequest;
import calvenix_sota_modules.SotaRemoveMediaFileListResponse;

/**
 * Service node that deletes the named files from the folder of a media type.
 */
public class RemoveMediaFileListService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/remove_media_file_list";

    @Override
    public GraphName getDefaultNodeName() {
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaRemoveMediaFileList",
                (SotaRemoveMediaFileListRequest request, SotaRemoveMediaFileListResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    String dir = SotaConstants.MEDIA_DIR_MAP.get(request.getMediaType());
                    // This starts false for an unknown type, so the call fails without touching
                    // any file. With a known type and an empty list, it stays true.
                    boolean isSuccess = dir != null;
                    if (dir != null) {
                        for (String fileName : request.getFileList()) {
                            // &= lets the loop go on, so later names are still tried after a
                            // failure, and the result stays false. delete runs only when
                            // isInsideDir accepts the name.
                            isSuccess &= SotaUtils.isInsideDir(dir, fileName) && new File(dir, fileName).delete();
                        }
                    }
                    response.setIsSuccess(isSuccess);
                });
    }
}
