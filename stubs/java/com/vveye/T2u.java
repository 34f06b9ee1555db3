package com.vveye;

/**
 * Plain stand-in for the VV P2P client library: it never comes up (Status 0), knows no serial
 * and maps no port. Only Exit is reached by the SDK's jobs.
 */
public class T2u {
	public static void Exit() {
	}

	public static int Status() {
		return 0;
	}

	public static int Query(String code) {
		return 0;
	}

	public static int AddPort(String code, char port, char localPort) {
		return -1;
	}

	public static int PortStatus(char port) {
		return 0;
	}

	public static int DelPort(char port) {
		return 0;
	}
}
