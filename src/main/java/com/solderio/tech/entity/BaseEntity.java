/*
 * Base type for a raw byte array, null until a caller assigns it.
 */
package com.solderio.tech.entity;

/**
 * 基础数据层
 */
public class BaseEntity {
	/**
	 * 实体数据
	 * */
	public byte[] data;
		
	public BaseEntity() {
		data = null;
	}
}
