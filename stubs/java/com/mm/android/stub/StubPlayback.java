package com.mm.android.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Playback part of the device stand-in (StubDevice): remembers sub-connection links by connect
 * ID and, on playback.start, streams the media frames of the channel's records inside the range
 * on that link as command-3 packets: per second of a record one video frame (state.video width
 * and height) and one small PCM audio frame (8000 Hz, mono, 16 bits), then an end-of-stream frame,
 * with state.streamDelayMs (default 0) between frames.
 */
class StubPlayback {
	private final StubDevice m_device;
	private final Map<Integer, StubDevice.Link> m_links = new ConcurrentHashMap<Integer, StubDevice.Link>();
	private final Map<Integer, Stream> m_streams = new ConcurrentHashMap<Integer, Stream>();

	StubPlayback(StubDevice device) {
		m_device = device;
	}

	void register(int connectID, StubDevice.Link link) {
		m_links.put(connectID, link);
	}

	/**
	 * The reply code of a playback.* call: 0 done, 2 no such sub-connection.
	 */
	int call(String method, JSONObject p) throws JSONException {
		int connectID = p.optInt("connectID", -1);
		StubDevice.Link link = m_links.get(connectID);
		Stream old = m_streams.get(connectID);
		if (method.equals("playback.start")) {
			if (link == null) {
				return 2;
			}
			if (old != null) {
				old.stopped = true;
			}
			Stream s = new Stream(link, connectID, frames(p.optInt("channel"), p.optLong("start"), p.optLong("end")),
					m_device.state.optInt("streamDelayMs"));
			m_streams.put(connectID, s);
			new Thread(s, "stub playback " + connectID).start();
			return 0;
		}
		if (old == null) {
			return 2;
		}
		synchronized (old) {
			if (method.equals("playback.pause")) {
				old.paused = p.optBoolean("pause");
			} else {
				old.stopped = true;
				m_streams.remove(connectID);
			}
			old.notifyAll();
		}
		return 0;
	}

	private static byte[] frame(int type, long time, int a, int b, byte[] payload) {
		ByteBuffer f = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		f.putInt(f.capacity()).put((byte) type).put(new byte[3]).putInt((int) time).putShort((short) a).putShort((short) b);
		f.put(payload);
		return f.array();
	}

	private List<byte[]> frames(int channel, long start, long end) throws JSONException {
		List<JSONObject> records = new ArrayList<JSONObject>();
		JSONArray all = m_device.state.getJSONArray("records");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			if (r.getInt("channel") == channel && r.getLong("end") >= start && r.getLong("start") <= end) {
				records.add(r);
			}
		}
		records.sort((x, y) -> Long.compare(x.optLong("start"), y.optLong("start")));
		JSONObject video = m_device.state.getJSONObject("video");
		List<byte[]> frames = new ArrayList<byte[]>();
		long last = start;
		for (JSONObject r : records) {
			for (long t = Math.max(r.getLong("start"), start); t <= Math.min(r.getLong("end"), end); t++) {
				frames.add(frame(0, t, video.getInt("width"), video.getInt("height"), new byte[64]));
				byte[] pcm = new byte[1600];
				for (int i = 0; i < pcm.length; i += 2) {
					pcm[i + 1] = (byte) (i % 40 < 20 ? 0x10 : -0x10);
				}
				frames.add(frame(1, t, 8000, 1 | 16 << 8, pcm));
				last = t;
			}
		}
		frames.add(frame(0xff, last, 0, 0, new byte[0]));
		return frames;
	}

	/** One playback.start: sends its frames unless stopped, waiting while paused. */
	private static class Stream implements Runnable {
		final StubDevice.Link link;
		final int connectID;
		final List<byte[]> frames;
		final int delayMs;
		volatile boolean stopped;
		boolean paused;

		Stream(StubDevice.Link link, int connectID, List<byte[]> frames, int delayMs) {
			this.link = link;
			this.connectID = connectID;
			this.frames = frames;
			this.delayMs = delayMs;
		}

		@Override
		public void run() {
			try {
				for (byte[] f : frames) {
					synchronized (this) {
						while (paused && !stopped) {
							wait();
						}
					}
					if (stopped) {
						return;
					}
					link.send(3, 0, 0, 0, connectID, f);
					Thread.sleep(delayMs);
				}
			} catch (IOException | InterruptedException e) {
				// link closed
			}
		}
	}
}
