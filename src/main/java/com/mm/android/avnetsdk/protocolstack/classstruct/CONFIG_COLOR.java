/*
 * A channel's colour entries; NativeProtocolHelper fills two per channel.
 */
package com.mm.android.avnetsdk.protocolstack.classstruct;

public class CONFIG_COLOR
{
	public COLOR_PARAM[] Color;
}
