/*
 * Stand-in for the native speech engine's LongInt (no registry serves the engine): a holder the
 * engine fills with its handle.
 */
package com.sinovoice.ejtts;

public class LongInt {
	public long nValue;
}
