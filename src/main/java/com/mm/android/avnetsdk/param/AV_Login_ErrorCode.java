/*
 * Login failure kinds; ParamHelper.loginErrorConvert maps device codes 1 and 2 to Password and
 * User.
 */
package com.mm.android.avnetsdk.param;

public enum AV_Login_ErrorCode
{
	AV_Login_Error,
	AV_Login_Error_Connect,
	AV_Login_Error_Timeout,
	AV_Login_Error_Wrong_NoSupport,
	AV_Login_Error_Password,
	AV_Login_Error_User
}
