/*
 * ConfigEntity subclass for the motion-detect config; it adds no behaviour.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class MotionDetect extends ConfigEntity {
}
