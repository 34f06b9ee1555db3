/*
 * Maps device login result codes to AV_Login_ErrorCode: 1 means password, 2 means user, and any
 * other value gives the generic error.
 */
package com.mm.android.avnetsdk.param;

public class ParamHelper
{
	public static AV_Login_ErrorCode loginErrorConvert(int code)
	{
		switch(code)
		{
		case 1:
			return AV_Login_ErrorCode.AV_Login_Error_Password;
		case 2:
			return AV_Login_ErrorCode.AV_Login_Error_User;
		default:
			return AV_Login_ErrorCode.AV_Login_Error;
		}
	}
}
