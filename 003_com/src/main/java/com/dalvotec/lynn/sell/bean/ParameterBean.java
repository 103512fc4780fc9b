package com.dalvotec.lynn.sell.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The saved cabinet parameters, one CabinetData per cabinet. It is stored in the settings by Java
 * serialization, so the class name and fields must stay as they are.
 */
public class ParameterBean implements Serializable {

	/**
	 * Changing this value makes previously saved instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * This is a raw List, so element types are not checked. Every element must be Serializable or
	 * writing the bean fails.
	 */
	private List data;

	public List getData() {
		return data;
	}

	public void setData(List data) {
		this.data = data;
	}
}
