/*
 * ConfigEntity subclass for the alarm config; it adds no behaviour.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

public class Alarm extends ConfigEntity {
}
