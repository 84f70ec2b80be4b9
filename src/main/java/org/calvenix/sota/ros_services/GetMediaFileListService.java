/*
 * Lists a media folder. The requested media type is mapped to a folder through
 * SotaConstants.MEDIA_DIR_MAP, and the names of the entries in that folder are returned.
 */
package org.calvenix.sota.ros_services;

import java.io.File;
import java.util.Arrays;

import jp.vstone.RobotLib.CRobotUtil;

import org.calvenix.sota.utils.SotaConstants;
import org.calvenix.sota.utils.SotaUtils;
import org.ros.namespace.GraphName;
import org.ros.node.AbstractNodeMain;
import org.ros.node.ConnectedNode;

import calvenix_sota_modules.SotaGetMediaFileListRequest;
import calvenix_sota_modules.SotaGetMediaFileListResponse;

/**
 * Service node that lists the file names in the folder of a media type.
 */
public class GetMediaFileListService extends AbstractNodeMain {
    private String serviceName = "calvenix/sota/" + SotaUtils.getHostName() + "/get_media_file_list";

    @Override
    public GraphName getDefaultNodeName() {
        // The random suffix keeps apart the node names of instances started on the same host.
        return GraphName.of(serviceName + (int) (Math.random() * Integer.MAX_VALUE));
    }

    @Override
    public void onStart(ConnectedNode connectedNode) {
        connectedNode.newServiceServer(serviceName,
                "calvenix_sota_modules/SotaGetMediaFileList",
                (SotaGetMediaFileListRequest request, SotaGetMediaFileListResponse response) -> {
                    CRobotUtil.Log(serviceName, "Start " + serviceName);
                    // An unknown media type yields no folder, so the call reports failure and
                    // sends no list.
                    String dir = SotaConstants.MEDIA_DIR_MAP.get(request.getMediaType());
                    if (dir != null) {
                        // File.list gives bare names, not paths, in no guaranteed order, and it
                        // includes subfolders.
                        response.setFileList(Arrays.asList(new File(dir).list()));
                        response.setIsSuccess(true);
                    } else {
                        response.setIsSuccess(false);
                    }
                });
    }
}
