/*
 * An empty subclass that inherits only CFuncMdl's request and reply helpers.
 */
package com.mm.android.avnetsdk.module.push;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CPushFuncMdl extends CFuncMdl
{
}
