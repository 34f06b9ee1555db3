/*
 * Start-record input holding the target file path.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_StartRecord
{
	public String filePath;
}
