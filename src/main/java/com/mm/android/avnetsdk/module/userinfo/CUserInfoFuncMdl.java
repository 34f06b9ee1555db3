/*
 * Empty subclass of CFuncMdl that adds no fields or methods of its own.
 */
package com.mm.android.avnetsdk.module.userinfo;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CUserInfoFuncMdl extends CFuncMdl
{
}
