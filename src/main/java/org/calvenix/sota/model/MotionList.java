package org.calvenix.sota.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of ./motion/sota_motion_list.yaml; SnakeYAML fills it through the setters.
 */
public class MotionList {
	private List<Motion> motion_list = new ArrayList<>();

	public List<Motion> getMotion_list() {
		return motion_list;
	}

	public void setMotion_list(List<Motion> motion_list) {
		this.motion_list = motion_list;
	}
}
