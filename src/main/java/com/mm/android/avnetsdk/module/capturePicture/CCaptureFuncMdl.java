/*
 * An empty subclass that uses only CFuncMdl's send, wait and list helpers.
 */
package com.mm.android.avnetsdk.module.capturePicture;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CCaptureFuncMdl extends CFuncMdl
{
}
