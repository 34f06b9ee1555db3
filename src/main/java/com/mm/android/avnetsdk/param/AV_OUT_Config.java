/*
 * Config output holding the value read, as an untyped Object.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Config
{
	public Object value;
}
