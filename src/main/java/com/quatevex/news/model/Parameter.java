/*
 * Both fields are set only by the constructor and there are no setters, so a pair never changes.
 */
package com.quatevex.news.model;

/**
 * post提交的一个参数：名称和值
 */
public class Parameter {
	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
