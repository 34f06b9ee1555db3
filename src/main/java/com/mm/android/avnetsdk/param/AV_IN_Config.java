/*
 * Config input: a type, an int sub-type, and either an object value or raw bytes.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_Config
{
	public E_ConfigType type;
	public int nNormalCfgType;
	public Object value;
	public byte[] setBuffer;
}
