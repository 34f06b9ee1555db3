package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.classstruct.COLOR_PARAM;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_COLOR;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads and writes the binary config blobs (little-endian).
 */
public class NativeProtocolHelper {
	/** Colour entries per channel in the colour config. */
	private static final int COLORS_PER_CHANNEL = 2;

	/**
	 * Media capability blob: an int stream mask, then up to 64 int capture-size masks, copied into
	 * sizeMask. Returns the stream mask.
	 */
	public static int getExtStream(byte[] caps, int[] sizeMask) {
		ByteBuffer buffer = ByteBuffer.wrap(caps).order(ByteOrder.LITTLE_ENDIAN);
		int streamMask = buffer.getInt();
		for (int i = 0; i < sizeMask.length && buffer.remaining() >= 4; i++) {
			sizeMask[i] = buffer.getInt();
		}
		return streamMask;
	}

	/**
	 * Colour config: per channel two COLOR_PARAM of 4 bytes (brightness, contrast, saturation,
	 * hue), from offset on. Null when the data is too short.
	 */
	public static CONFIG_COLOR[] getConfigColor(byte[] data, int offset, int channels) {
		if (data == null || data.length < offset + channels * COLORS_PER_CHANNEL * 4) {
			return null;
		}
		CONFIG_COLOR[] configs = new CONFIG_COLOR[channels];
		int pos = offset;
		for (int ch = 0; ch < channels; ch++) {
			configs[ch] = new CONFIG_COLOR();
			configs[ch].Color = new COLOR_PARAM[COLORS_PER_CHANNEL];
			for (int i = 0; i < COLORS_PER_CHANNEL; i++, pos += 4) {
				COLOR_PARAM color = new COLOR_PARAM();
				color.Brightness = data[pos];
				color.Contrast = data[pos + 1];
				color.Saturation = data[pos + 2];
				color.Hue = data[pos + 3];
				configs[ch].Color[i] = color;
			}
		}
		return configs;
	}

	/**
	 * Writes the colour entries of one channel back into data.
	 */
	public static void setConfigColor(byte[] data, CONFIG_COLOR[] configs, int channel) {
		int pos = channel * COLORS_PER_CHANNEL * 4;
		for (COLOR_PARAM color : configs[channel].Color) {
			data[pos] = color.Brightness;
			data[pos + 1] = color.Contrast;
			data[pos + 2] = color.Saturation;
			data[pos + 3] = color.Hue;
			pos += 4;
		}
	}
}
