/*
 * Builds mediaFileFind.find. setParam writes into params at once, not in fill, so call it before
 * Serialize. Times are sent as seconds from ProtocolDefine.getSeconds, and next, byTime and
 * newProto are passed through as given.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.json.JsonRequest;

public class SearchRecordRequest extends JsonRequest {
	public SearchRecordRequest() {
		super("mediaFileFind.find");
	}

	public void setParam(AV_Time start, AV_Time end, int channel, int type, int subType, int next, boolean byTime, boolean newProto) {
		put("start", ProtocolDefine.getSeconds(start)).put("end", ProtocolDefine.getSeconds(end))
				.put("channel", channel).put("type", type).put("subType", subType).put("next", next)
				.put("byTime", byTime).put("newProto", newProto);
	}
}
