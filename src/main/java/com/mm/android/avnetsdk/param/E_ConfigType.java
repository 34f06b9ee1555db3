/*
 * Config kinds an AV_IN_Config can name: media capability or system config.
 */
package com.mm.android.avnetsdk.param;

public enum E_ConfigType
{
	MEDIA_CAPABILITY,
	SYS_CFG
}
