/*
 * Wraps a native cloud-storage client library behind static methods that share one session token.
 * CloudClientLogin initializes the native module on first use. It reuses the session when the same
 * type, user and password are still logged in with a valid token; otherwise it releases the old
 * client, then creates and logs in a new one. Every other operation first checks the token with
 * the native side. When the token is invalid, it posts a short offline message to the caller's
 * Handler and returns a failure value.
 */
package com.mm.android.clouddisk;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.mm.android.direct.MMSLite.MyApplication;
import com.mm.android.direct.MMSLite.R;

import java.io.UnsupportedEncodingException;

public class CloudClient {
	
	/**
	 * Both native libraries are loaded when the class is first used, before any native method can
	 * be called.
	 */
	static
	{
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("cloudClient");
	}
	
	/**
	 * 0 means no client exists yet; the value is set from CreateCloudClient and passed to every
	 * native call.
	 */
	public static int Token = 0;
	public static String Type_DropBox = "Dropbox";
	public static String Type_Kuaipan = "Kuaipan";
	public static String Type_SkyDrive = "SkyDrive";
	public static String Type_Huawei = "Huawei";
	
	private static native int CreateCloudClient(String strUser, String strPwd);
	private static native int ReleaseCloudClient(int nToken);
	private static native int InitCloudClientMdl();
	private static native int DestroyCloudClientMdl();
	private static native int ClientLogout(int nToken);
	private static native int IsTokenValid(int nToken);
	private static native String GetInfo(int nToken);
	static native int ClientLogin(int nToken, String strCloudType);
	public static native int SetLogPrint(boolean isOpen);
	
	
	private static native String list(int nToken, byte[] strPath, int nSize);
	private static native boolean startDownload(int nToken, String localPath, String strJson, double firstPos, double lastPos, Object listener);
	private static native boolean stopDownload(int nToken, String strJson);

	private static native boolean remove(int nToken, String strJson);
	private static native String shareFile(int nToken, String strPath);
	
	private static native boolean getThumbnail(int nToken, String localPath, String strJson, int memSize);
	
	/**
	 * The last credentials tried, compared with those of the next login to decide whether the
	 * session can be reused.
	 */
	static String preType = "", preUser = "", prePassword = "";
	static boolean loginState = false;
	
	/**
	 * Only a native result of 1 counts as valid. The toast is posted through the handler rather
	 * than shown directly, so it runs on that handler's thread.
	 */
	private static boolean checkTokenValid(Handler hander){
		if(IsTokenValid(Token)==1){
			return true;
		}
		hander.post(new Runnable(){
			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), R.string.cloud_disk_offline, Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}
	
	static String CloudClientLogin(String cloudType, String userName, String password){
		Log.d("disk", "type= " + cloudType + "  user=" + userName);
		if(Token ==0){
			InitCloudClientMdl();
		}
		// reuse the current session when the same account is still logged in with a valid token
		if(loginState)
		{
			if(preType.equals(cloudType) && preUser.equals(userName) && prePassword.equals(password))
			{
				if(1 == IsTokenValid(Token)){
					return GetInfo(Token);
				}
			}
		}
		
		preType = cloudType;
		preUser = userName;
		prePassword = password;
		
		// An existing client is released before a new one replaces the token.
		if(Token !=0)
		{
			ReleaseCloudClient(Token);
		}
		Token = CreateCloudClient(userName, password);
		
		// After a failed login the new token is kept but loginState is false, so the next login
		// creates a fresh client; this call returns "".
		if(1 != ClientLogin(Token, cloudType))
		{
			loginState = false;
			return "";
		}
		loginState = true;
		return GetInfo(Token);
	}
	
	static void ClientLogout(Handler hander){
		if(!checkTokenValid(hander)){
			return;
		}
		ClientLogout(Token);
	}	
	
	static String getFileList(Handler hander, String path){
		String result = null;
		if(!checkTokenValid(hander)){
			return result;
		}
		try {
			// The path reaches native code as UTF-8 bytes together with their byte count, which
			// can exceed the string's character count.
			result = list(Token, path.getBytes("UTF-8"), path.getBytes("UTF-8").length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns -1 for an invalid token, 0 when the native call accepted the download, and 1 when it
	 * refused.
	 */
	static int startDownload(Handler hander, String localPath, String strPath, double dbFirstPos, double dbLastPost, Object listener){
		if(!checkTokenValid(hander)){
			return -1;
		}
		boolean bRet = startDownload(Token, localPath, strPath, dbFirstPos, dbLastPost, listener);
		if(bRet)
		{
			return 0;
		}
		else
		{
			return 1;
		}
		
	}
	
	static boolean stopDownload(Handler hander, String strPath){
		if(!checkTokenValid(hander)){
			return false;
		}
		return stopDownload(Token, strPath);
	}
	
	static boolean deleteFile(Handler hander, String strJson){
		if(!checkTokenValid(hander)){
			return false;
		}
		return remove(Token, strJson);
	}
	
	static String shareFile(Handler hander, String strPath){
		if(!checkTokenValid(hander)){
			return null;
		}
		return shareFile(Token, strPath);
	}
	
	static boolean getThumbnailFile(Handler hander,String strPath, String strJson, int memSize){
		if(!checkTokenValid(hander)){
			return false;
		}
		return getThumbnail(Token, strPath, strJson, memSize);		
	}
}
