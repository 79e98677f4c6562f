/*
 * Holds the status, command, count and type fields of a list response, all set through setters.
 */
package com.solderio.tech.entity;

/**
 * 资源列表请求的应答头
 */
public class NetInfoRsp {
	/** 0为成功 */
	private int ret;
	private int cmd;
	/** 本页条数 */
	private int num;
	/** audio或video */
	private String infotype;

	public void setRet(int ret) {
		this.ret = ret;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}
}
