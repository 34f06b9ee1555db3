/*
 * No members of its own, so CFuncMdl's helpers do all the work.
 */
package com.mm.android.avnetsdk.module.iocontrol;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CIOControlFuncMdl extends CFuncMdl
{
}
