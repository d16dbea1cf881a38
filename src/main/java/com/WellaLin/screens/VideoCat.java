/*
 * A plain holder with only getters and setters. Id and name stay null and check stays false until
 * set, and no method here checks the header id.
 */
package com.WellaLin.screens;

/** One row of the access-number list: a country header (id " ") or a number with its id. */
public class VideoCat {

	private String id;
	private String name;
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
