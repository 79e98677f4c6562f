/*
 * Stand-in for the native speech engine's progress callback interface (no registry serves the
 * engine): told which part of the text is being spoken.
 */
package com.sinovoice.ejtts;

public interface ITTSProgressProc {
	int callBackProc(long procBegin, long procLen);
}
