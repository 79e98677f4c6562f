/*
 * Plain record for one recommended video resource: a numeric id plus text fields for its class,
 * file name, path, display name and class name, with getters and setters only.
 */
package com.solderio.tech.entity;

/**
 * 推荐视频资源信息，id为FinalDb的主键
 */
public class RmdInfo {
	private int id;
	/** 资源类别 */
	private String resclass;
	/** 资源文件名 */
	private String resname;
	/** 资源路径，以"/"开头和结尾 */
	private String respath;
	/** 显示名称 */
	private String name;
	/** 类别名称 */
	private String classname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getResclass() {
		return resclass;
	}

	public void setResclass(String resclass) {
		this.resclass = resclass;
	}

	public String getResname() {
		return resname;
	}

	public void setResname(String resname) {
		this.resname = resname;
	}

	public String getRespath() {
		return respath;
	}

	public void setRespath(String respath) {
		this.respath = respath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
