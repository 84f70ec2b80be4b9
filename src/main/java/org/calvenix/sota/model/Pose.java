package org.calvenix.sota.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named pose: one position per servo, in the order of getDefaultIDs().
 */
public class Pose {
	private String name;
	private List<Short> pose = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Short> getPose() {
		return pose;
	}

	public void setPose(List<Short> pose) {
		this.pose = pose;
	}
}
