/*
 * An empty subclass whose only behaviour is CFuncMdl's request sending and waiting.
 */
package com.mm.android.avnetsdk.module.remotedevice;

import com.mm.android.avnetsdk.module.CFuncMdl;

public class CRemoteDeviceFuncMdl extends CFuncMdl
{
}
