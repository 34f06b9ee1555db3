/*
 * Record query output: the list of RecordFileInfo entries found.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_OUT_QueryRecordInfo
{
	public List<RecordFileInfo> recordFileList;
}
