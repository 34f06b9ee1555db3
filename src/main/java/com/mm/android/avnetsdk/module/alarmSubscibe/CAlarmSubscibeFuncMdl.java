/*
 * Adds no members and inherits CFuncMdl's request sending and reply waiting unchanged.
 */
package com.mm.android.avnetsdk.module.alarmSubscibe;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CAlarmSubscibeFuncMdl extends CFuncMdl
{
}
