package com.mm.android.avnetsdk.param;

/**
 * Opaque handle for a login, a playback or another SDK session.
 */
public interface AV_HANDLE
{
}
