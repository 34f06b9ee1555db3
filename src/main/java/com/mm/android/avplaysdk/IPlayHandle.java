package com.mm.android.avplaysdk;

/**
 * The handle of a player opened by AVPlaySDK (openFile or openStream).
 */
public interface IPlayHandle {
}
