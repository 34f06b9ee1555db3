/*
 * Adds nothing beyond the request helpers it inherits from CFuncMdl.
 */
package com.mm.android.avnetsdk.module.realplay;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CRealPlayFuncMdl extends CFuncMdl
{
}
