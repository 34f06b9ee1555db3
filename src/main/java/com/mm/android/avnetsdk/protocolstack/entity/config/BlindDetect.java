/*
 * ConfigEntity subclass for the blind-detect config; it adds no behaviour.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class BlindDetect extends ConfigEntity {
}
