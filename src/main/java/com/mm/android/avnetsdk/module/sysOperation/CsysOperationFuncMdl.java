/*
 * Declares no members and inherits CFuncMdl's helpers unchanged.
 */
package com.mm.android.avnetsdk.module.sysOperation;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CsysOperationFuncMdl extends CFuncMdl
{
}
