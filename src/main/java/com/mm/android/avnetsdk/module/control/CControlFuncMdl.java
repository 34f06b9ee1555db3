/*
 * Declares no members of its own and relies wholly on CFuncMdl's request helpers.
 */
package com.mm.android.avnetsdk.module.control;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CControlFuncMdl extends CFuncMdl
{
}
