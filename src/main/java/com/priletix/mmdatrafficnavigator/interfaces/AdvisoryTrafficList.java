/*
 * A mutable record of a road name, two status strings and a list of advisory routes.
 */
package com.priletix.mmdatrafficnavigator.interfaces;

import java.util.ArrayList;

public class AdvisoryTrafficList {

	/**
	 * The two statuses start as empty strings, while the name and the route list stay null until
	 * set.
	 */
	private String name, statusNB = "", statusSB = "";
	private ArrayList<String> advisoryRoutes;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatusNB() {
		return statusNB;
	}

	public void setStatusNB(String statusNB) {
		this.statusNB = statusNB;
	}

	public String getStatusSB() {
		return statusSB;
	}

	public void setStatusSB(String statusSB) {
		this.statusSB = statusSB;
	}

	public ArrayList<String> getAdvisoryRoutes() {
		return advisoryRoutes;
	}

	public void setAdvisoryRoutes(ArrayList<String> advisoryRoutes) {
		this.advisoryRoutes = advisoryRoutes;
	}
}
