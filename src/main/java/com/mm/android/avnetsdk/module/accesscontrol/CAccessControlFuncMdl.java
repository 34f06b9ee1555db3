/*
 * Sends access-control commands to a logged-in device: open door, query call state, subscribe and
 * unsubscribe call-state notifications, and hang up. Each command returns the device's reply as a
 * boolean. Every public method follows the same path: reject null arguments, cast the login handle
 * to CDevice and refuse a disconnected device. It then builds a request carrying the device's
 * session id and the caller's target, and blocks in pushAsSequenceOperate for the matching
 * response up to the wait time taken from CManager's network parameters. Failures found locally
 * are reported through CManager's per-thread last error, while a negative device reply only yields
 * false.
 */
package com.mm.android.avnetsdk.module.accesscontrol;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_AttachCallState;
import com.mm.android.avnetsdk.param.AV_IN_DetachCallState;
import com.mm.android.avnetsdk.param.AV_IN_Disconnect;
import com.mm.android.avnetsdk.param.AV_IN_GetCallState;
import com.mm.android.avnetsdk.param.AV_IN_OpenDoor;
import com.mm.android.avnetsdk.param.AV_OUT_AttachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_DetachCallState;
import com.mm.android.avnetsdk.param.AV_OUT_Disconnect;
import com.mm.android.avnetsdk.param.AV_OUT_GetCallState;
import com.mm.android.avnetsdk.param.AV_OUT_OpenDoor;
import com.mm.android.avnetsdk.protocolstack.AttachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.AttachCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.DetachCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.DetachCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.GetCallStateRequest;
import com.mm.android.avnetsdk.protocolstack.GetCallStateResponse;
import com.mm.android.avnetsdk.protocolstack.OpenDoorRequest;
import com.mm.android.avnetsdk.protocolstack.OpenDoorResponse;
import com.mm.android.avnetsdk.protocolstack.VTODisconnectRequest;
import com.mm.android.avnetsdk.protocolstack.VTODisconnectResponse;

/**
 * Holds no fields, so calls share nothing but the device object and CManager's state.
 */
public class CAccessControlFuncMdl {

    /**
     * Door switch control
     */
    public boolean openDoor(AV_HANDLE hLoginID, AV_IN_OpenDoor inParam, AV_OUT_OpenDoor outParam){
        // All three arguments must be non-null, outParam included; any null sets AV_Illegal_Param
        // before the device is touched.
        if (hLoginID == null || inParam == null || outParam == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        // The handle must be a CDevice; any other AV_HANDLE makes the cast throw
        // ClassCastException.
        CDevice cDevice = (CDevice) hLoginID;
        if (cDevice.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }

        OpenDoorRequest openDoorRequest = new OpenDoorRequest();
        // The session id ties the request to the current login; the request's own m_nSequenceID is
        // passed below so the device layer can pair the reply with this request.
        openDoorRequest.m_session = cDevice.getDevInfo().sessionId;
        openDoorRequest.m_target = inParam.target;

        OpenDoorResponse openDoorResponse = new OpenDoorResponse();
        // A result of -1 means no reply within nWaitTime and is reported as AV_NET_WAIT_TIMEOUT;
        // any other result falls through, and the response's m_result decides.
        if(cDevice.pushAsSequenceOperate(openDoorRequest,openDoorResponse,openDoorRequest.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) == -1){
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }

        // False here means the device refused; no last error is set, so getLastError on this
        // thread returns 0 unless an earlier error is still stored.
        return  openDoorResponse.m_result;
    }

    /**
     * Get the current call status
     */
    public boolean getCallState(AV_HANDLE hLoginID, AV_IN_GetCallState inParam, AV_OUT_GetCallState outParam){
        if (hLoginID == null || inParam == null || outParam == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        CDevice cDevice = (CDevice) hLoginID;
        if (cDevice.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }

        GetCallStateRequest getCallStateRequest = new GetCallStateRequest();
        getCallStateRequest.m_session = cDevice.getDevInfo().sessionId;
        // The call id selects which call's state is asked for, alongside the target.
        getCallStateRequest.m_callID = inParam.callID;
        getCallStateRequest.m_target = inParam.target;

        GetCallStateResponse getCallStateResponse = new GetCallStateResponse();
        if(cDevice.pushAsSequenceOperate(getCallStateRequest,getCallStateResponse,getCallStateRequest.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) == -1){
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        // outParam.callState is written only on success, so on false it keeps whatever the caller
        // put there.
        if(!getCallStateResponse.m_result){
            return false;
        }
        outParam.callState = getCallStateResponse.m_callState;
        return  true;
    }

    /**
     * Access control module status notification subscription
     */
    public boolean attachCallState(AV_HANDLE hLoginID, AV_IN_AttachCallState inParam, AV_OUT_AttachCallState outParam){
        if (hLoginID == null || inParam == null || outParam == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        CDevice cDevice = (CDevice) hLoginID;
        if (cDevice.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }

        // Subscription sends only session and target; the reply carries just a success flag.
        AttachCallStateRequest attachCallStateRequest = new AttachCallStateRequest();
        attachCallStateRequest.m_session = cDevice.getDevInfo().sessionId;
        attachCallStateRequest.m_target = inParam.target;

        AttachCallStateResponse attachCallStateResponse = new AttachCallStateResponse();
        if(cDevice.pushAsSequenceOperate(attachCallStateRequest,attachCallStateResponse,attachCallStateRequest.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) == -1){
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        return attachCallStateResponse.m_result;
    }

    /**
     * Access control module status notification to unsubscribe
     */
    public boolean detachCallState(AV_HANDLE hLoginID, AV_IN_DetachCallState inParam, AV_OUT_DetachCallState outParam){
        if (hLoginID == null || inParam == null || outParam == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        CDevice cDevice = (CDevice) hLoginID;
        if (cDevice.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }

        // Built like the attach request, with only session and target.
        DetachCallStateRequest detachCallStateRequest = new DetachCallStateRequest();
        detachCallStateRequest.m_session = cDevice.getDevInfo().sessionId;
        detachCallStateRequest.m_target = inParam.target;

        DetachCallStateResponse detachCallStateResponse = new DetachCallStateResponse();
        if(cDevice.pushAsSequenceOperate(detachCallStateRequest,detachCallStateResponse,detachCallStateRequest.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) == -1){
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        return detachCallStateResponse.m_result;
    }

    /**
     * Actively hang up the call
     */
    public boolean disconnect(AV_HANDLE hLoginID, AV_IN_Disconnect inParam, AV_OUT_Disconnect outParam){
        if (hLoginID == null || inParam == null || outParam == null) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return false;
        }
        CDevice cDevice = (CDevice) hLoginID;
        if (cDevice.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }

        // Unlike attach and detach, hang-up also names the call through callID, as getCallState
        // does.
        VTODisconnectRequest vtoDisconnectRequest = new VTODisconnectRequest();
        vtoDisconnectRequest.m_session = cDevice.getDevInfo().sessionId;
        vtoDisconnectRequest.m_callID = inParam.callID;
        vtoDisconnectRequest.m_target = inParam.target;

        VTODisconnectResponse vtoDisconnectResponse = new VTODisconnectResponse();
        // Same timeout handling as the other commands: -1 sets AV_NET_WAIT_TIMEOUT, and otherwise
        // the device's m_result is returned.
        if(cDevice.pushAsSequenceOperate(vtoDisconnectRequest,vtoDisconnectResponse,vtoDisconnectRequest.m_nSequenceID, CManager.instance().getNetWorkParam().nWaitTime) == -1){
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        return vtoDisconnectResponse.m_result;
    }

}
