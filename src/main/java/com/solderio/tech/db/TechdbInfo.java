/*
 * Serializable record with an integer id and three string fields.
 */
package com.solderio.tech.db;

import java.io.Serializable;

public class TechdbInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	public int mId;
	
	public String mZi;
	
	public String mJu;
	
	public String mCi;
}
