/*
 * Kinds of operation a COperate can carry; NULL is what its no-argument constructor sets.
 */
package com.mm.android.avnetsdk.operate;

public enum OpType
{
	NULL,
	REQ_LOGIN,
	REQ_SEARCH_RECORD
}
