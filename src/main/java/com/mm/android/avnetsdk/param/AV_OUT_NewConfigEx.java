/*
 * Extended config output holding the returned buffer object.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_NewConfigEx
{
	public Object retBuffer;
}
