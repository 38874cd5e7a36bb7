/*
 * Serializable holder for an id, a name and a parentId. parentId has a setter but no getter here,
 * so it is only carried along with the object.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

public class ClassEntity implements Serializable {

	private String id;
	private String name;
	private String parentId;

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

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
