package com.mm.android.avnetsdk;

/**
 * Build settings that the login's device filter reads.
 */
public class LogicControler {
	public String identifier = "";
	public String isIdentifier = "false";
	public String oemString = "";
}
