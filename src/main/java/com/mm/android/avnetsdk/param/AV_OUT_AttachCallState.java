/*
 * Empty result type for the attach-call-state call, with no fields.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_AttachCallState
{
}
