package com.mm.android.avnetsdk.operate;

/**
 * Signal flag for an operation. Callers hold this object's monitor and call notify themselves.
 */
public class CEvent
{
	public boolean bSet = false;

	public void setEvent()
	{
		bSet = true;
	}
}
