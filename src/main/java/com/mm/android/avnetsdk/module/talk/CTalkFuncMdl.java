/*
 * Empty subclass of CFuncMdl that adds no fields or methods of its own.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CTalkFuncMdl extends CFuncMdl
{
}
