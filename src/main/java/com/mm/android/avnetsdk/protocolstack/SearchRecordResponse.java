/*
 * Converts the find reply's files array into DIRINFO2 entries, splitting each start and end second
 * count into date and time fields with ProtocolDefine.getAV_Time. A missing array gives an empty
 * result.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.json.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchRecordResponse extends JsonResponse {
	public DIRINFO2[] m_searchResult = new DIRINFO2[0];

	@Override
	protected void read(JSONObject body) {
		JSONArray files = params.optJSONArray("files");
		// Length 0 when files is absent, so the loop never runs and files is not touched while
		// null.
		m_searchResult = new DIRINFO2[files == null ? 0 : files.length()];
		for (int i = 0; i < m_searchResult.length; i++) {
			JSONObject file = files.optJSONObject(i);
			DIRINFO2 info = new DIRINFO2();
			// getAV_Time reads the value as unsigned 32-bit, so -1 means 4294967295 seconds, and a
			// missing time, which optInt makes 0, becomes the epoch start in 1970.
			AV_Time start = ProtocolDefine.getAV_Time(file.optInt("start"));
			AV_Time end = ProtocolDefine.getAV_Time(file.optInt("end"));
			info.nSYear = start.nYear;
			info.nSMonth = start.nMonth;
			info.nSDay = start.nDay;
			info.nSHour = start.nHour;
			info.nSMin = start.nMinute;
			info.nSSec = start.nSecond;
			info.nEYear = end.nYear;
			info.nEMonth = end.nMonth;
			info.nEDay = end.nDay;
			info.nEHour = end.nHour;
			info.nEMin = end.nMinute;
			info.nESec = end.nSecond;
			// The channel goes into nCardNo; HInt and ImportantRecID are never set and stay 0.
			info.nCardNo = file.optInt("channel");
			info.nFileSize = file.optInt("size");
			info.RecType = file.optInt("type");
			info.nAudioOrVideo = file.optInt("audioOrVideo");
			info.alarm = file.optInt("alarm");
			info.nDriveNo = file.optInt("drive");
			info.nStartCluster = file.optInt("cluster");
			m_searchResult[i] = info;
		}
	}
}
