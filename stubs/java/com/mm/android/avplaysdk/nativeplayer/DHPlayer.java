package com.mm.android.avplaysdk.nativeplayer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native decoder/renderer library, in plain Java. Handles are numbers. It knows
 * the frame format of the wire protocol (16-byte frame header: length, type 0 video / 1 audio /
 * 0xFF end, time in UTC seconds, width and height or rate, channels and bits; then the payload).
 * An engine moves a stream's frames from an indexer to its player; a player plays a record file
 * or a stream at the frame times x speed on its own thread, reporting through PlayerListener.
 * Nothing is drawn: a snapshot is a BMP of the current frame's size.
 */
public class DHPlayer {
	/** Callbacks of a playing player, on its thread. */
	public interface PlayerListener {
		void onResolution(int nWidth, int nHeight);

		/** Times in UTC seconds: first frame, last frame (so far, for a stream), current frame. */
		void onPosition(int nStartTime, int nEndTime, int nCurTime);

		void onAudio(byte[] pcm, int nSampleRate, int nChannels, int nBits);

		/** The last frame was played (a stream: its end-of-stream frame was reached). */
		void onEnd();

		/** The file is not in the frame format. */
		void onNotSupport();
	}

	private static final int FRAME_HEADER = 16;
	private static final AtomicLong s_nextHandle = new AtomicLong(1);
	private static final Map<Long, Object> s_handles = new ConcurrentHashMap<Long, Object>();

	private static long add(Object obj) {
		long handle = s_nextHandle.getAndIncrement();
		s_handles.put(handle, obj);
		return handle;
	}

	private static Player player(long handle) {
		Object obj = s_handles.get(handle);
		return obj instanceof Player ? (Player) obj : null;
	}

	private static Indexer indexer(long handle) {
		Object obj = s_handles.get(handle);
		return obj instanceof Indexer ? (Indexer) obj : null;
	}

	private static int time(byte[] frame) {
		return ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
	}

	private static int type(byte[] frame) {
		return frame[4] & 0xff;
	}

	/**
	 * The frames of a record file, or null when it is not in the frame format or has no frame.
	 */
	private static List<byte[]> readFrames(String path) {
		try {
			byte[] data = Files.readAllBytes(Paths.get(path));
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			List<byte[]> frames = new ArrayList<byte[]>();
			int pos = 0;
			while (pos < data.length) {
				int len = data.length - pos < FRAME_HEADER ? 0 : b.getInt(pos);
				int type = len < FRAME_HEADER ? -1 : data[pos + 4] & 0xff;
				if (len < FRAME_HEADER || len > data.length - pos || (type != 0 && type != 1 && type != 0xff)) {
					return null;
				}
				frames.add(Arrays.copyOfRange(data, pos, pos + len));
				pos += len;
			}
			return frames.isEmpty() ? null : frames;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	// ---- engine and indexers

	public static long createEngine(long nMinThreshold) {
		return add(new Object());
	}

	public static boolean destroyEngine(long engine) {
		return s_handles.remove(engine) != null;
	}

	public static long createIndexer() {
		return add(new Indexer());
	}

	public static void destroyIndexer(long indexer) {
		s_handles.remove(indexer);
	}

	/** Appends stream bytes; whole frames become available to sendData. */
	public static int inputIndexer(long handle, byte[] data, int nOffset, int nLength) {
		Indexer idx = indexer(handle);
		if (idx == null) {
			return -1;
		}
		synchronized (idx) {
			idx.pending.write(data, nOffset, nLength);
			byte[] bytes = idx.pending.toByteArray();
			ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
			int pos = 0;
			while (bytes.length - pos >= FRAME_HEADER && b.getInt(pos) >= FRAME_HEADER
					&& b.getInt(pos) <= bytes.length - pos) {
				idx.frames.add(Arrays.copyOfRange(bytes, pos, pos + b.getInt(pos)));
				pos += b.getInt(pos);
			}
			idx.pending.reset();
			idx.pending.write(bytes, pos, bytes.length - pos);
		}
		return 0;
	}

	/** Drops every frame the indexer holds. */
	public static void resetIndexer(long handle) {
		Indexer idx = indexer(handle);
		if (idx != null) {
			synchronized (idx) {
				idx.frames.clear();
				idx.pending.reset();
			}
		}
	}

	/** Milliseconds of media the indexer still holds (a frame counts one second), 0 when empty. */
	public static long getIndexRemainTime(long handle) {
		Indexer idx = indexer(handle);
		if (idx == null) {
			return 0;
		}
		synchronized (idx) {
			if (idx.frames.isEmpty()) {
				return 0;
			}
			return (time(idx.frames.getLast()) - (long) time(idx.frames.getFirst()) + 1) * 1000;
		}
	}

	/**
	 * Moves frames spanning less than nThreshold ms from the indexer to the player: 1 = sent and
	 * more remain, 0 = nothing remains, 2 = the player is gone, -1 = no such engine or indexer.
	 */
	public static int sendData(long engine, long indexer, long handle, int nThreshold) {
		Player p = player(handle);
		if (p == null) {
			return 2;
		}
		Indexer idx = indexer(indexer);
		if (!s_handles.containsKey(engine) || idx == null) {
			return -1;
		}
		List<byte[]> sent = new ArrayList<byte[]>();
		boolean bRemain;
		synchronized (idx) {
			while (!idx.frames.isEmpty() && (sent.isEmpty()
					|| (time(idx.frames.getFirst()) - (long) time(sent.get(0))) * 1000 < nThreshold)) {
				sent.add(idx.frames.removeFirst());
			}
			bRemain = !idx.frames.isEmpty();
		}
		synchronized (p) {
			p.frames.addAll(sent);
			p.notifyAll();
		}
		return bRemain && !sent.isEmpty() ? 1 : 0;
	}

	// ---- players

	/**
	 * nPort and nBufferFrames are kept for the native signature; this stand-in ignores them.
	 */
	public static long createPlayer(int nPort, int nBufferFrames, boolean bStream) {
		Player p = new Player();
		p.bStream = bStream;
		return add(p);
	}

	public static boolean destroyPlayer(long handle) {
		stop(handle);
		return s_handles.remove(handle) != null;
	}

	/** First and last frame time of a record file into ret[0], ret[1]. */
	public static boolean getFileInfo(long handle, String path, int[] ret) {
		List<byte[]> frames = readFrames(path);
		if (frames == null) {
			return false;
		}
		int[] range = range(frames);
		ret[0] = range[0];
		ret[1] = range[1];
		return true;
	}

	private static int[] range(List<byte[]> frames) {
		int[] range = {Integer.MAX_VALUE, Integer.MIN_VALUE};
		for (byte[] f : frames) {
			if (type(f) != 0xff) {
				range[0] = Math.min(range[0], time(f));
				range[1] = Math.max(range[1], time(f));
			}
		}
		return range;
	}

	/** A readable file opens; its format is checked when play starts. */
	public static boolean openFile(long handle, String path) {
		Player p = player(handle);
		if (p == null || !Files.isReadable(Paths.get(path))) {
			return false;
		}
		p.path = path;
		return true;
	}

	public static boolean play(long handle, PlayerListener listener) {
		Player p = player(handle);
		if (p == null || p.thread != null) {
			return false;
		}
		p.listener = listener;
		p.thread = new Thread(p, "DHPlayer " + handle);
		p.thread.start();
		return true;
	}

	public static boolean stop(long handle) {
		Player p = player(handle);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.bStop = true;
			p.notifyAll();
		}
		stopRecord(handle);
		return true;
	}

	public static boolean pause(long handle, boolean bPause) {
		Player p = player(handle);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			p.bPause = bPause;
			p.bRebase = true;
			p.notifyAll();
		}
		return true;
	}

	/**
	 * A file continues from its first frame at or after nTime (false outside the file); a stream
	 * drops what it holds and waits for data from that time.
	 */
	public static boolean setPlayPos(long handle, int nTime) {
		Player p = player(handle);
		if (p == null) {
			return false;
		}
		synchronized (p) {
			if (p.bStream) {
				p.frames.clear();
			} else {
				int i = 0;
				while (i < p.frames.size() && time(p.frames.get(i)) < nTime) {
					i++;
				}
				if (p.frames.isEmpty() || nTime < p.range[0] || i == p.frames.size()) {
					return false;
				}
				p.index = i;
			}
			p.bRebase = true;
			p.notifyAll();
		}
		return true;
	}

	/** Speed is a multiple of normal speed, 1 to 64. */
	public static boolean setSpeed(long handle, int nSpeed) {
		Player p = player(handle);
		if (p == null || nSpeed < 1 || nSpeed > 64) {
			return false;
		}
		synchronized (p) {
			p.nSpeed = nSpeed;
			p.bRebase = true;
			p.notifyAll();
		}
		return true;
	}

	public static int getSpeed(long handle) {
		Player p = player(handle);
		return p == null ? -1 : p.nSpeed;
	}

	/** In one-frame mode the player waits, and each playOneFrame plays up to the next video frame. */
	public static void setOneFrameMode(long handle, boolean bOneFrame) {
		Player p = player(handle);
		if (p != null) {
			synchronized (p) {
				p.bOneFrame = bOneFrame;
				p.nSteps = 0;
				p.bRebase = true;
				p.notifyAll();
			}
		}
	}

	public static void playOneFrame(long handle) {
		Player p = player(handle);
		if (p != null) {
			synchronized (p) {
				p.nSteps++;
				p.notifyAll();
			}
		}
	}

	/** The stand-in draws nothing, so rendering on or off changes nothing it does. */
	public static void enableRender(long handle, boolean bRender) {
	}

	/** Scaling the picture to the view: nothing is drawn, so nothing to scale. */
	public static void enableScale(long handle, boolean bScale) {
	}

	/** While on, the PCM of audio frames goes to onAudio. */
	public static void enableAudio(long handle, boolean bAudio) {
		Player p = player(handle);
		if (p != null) {
			p.bAudio = bAudio;
		}
	}

	/**
	 * Writes the current frame as a 24-bit BMP of its width and height; false before the first
	 * video frame.
	 */
	public static boolean snapPicture(long handle, String path) {
		Player p = player(handle);
		if (p == null || p.nWidth == 0) {
			return false;
		}
		int w = p.nWidth;
		int h = p.nHeight;
		int row = (w * 3 + 3) & ~3;
		ByteBuffer bmp = ByteBuffer.allocate(54 + row * h).order(ByteOrder.LITTLE_ENDIAN);
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
		bmp.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
				.putInt(row * h).putInt(2835).putInt(2835).putInt(0).putInt(0);
		Arrays.fill(bmp.array(), 54, bmp.capacity(), (byte) (p.nCurTime & 0xff));
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(bmp.array());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Every frame played from now on is appended to path, as in a record file. */
	public static boolean startRecord(long handle, String path) {
		Player p = player(handle);
		if (p == null) {
			return false;
		}
		synchronized (p.recordLock) {
			try {
				p.record = new FileOutputStream(path);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}

	public static boolean stopRecord(long handle) {
		Player p = player(handle);
		if (p == null) {
			return false;
		}
		synchronized (p.recordLock) {
			if (p.record == null) {
				return false;
			}
			try {
				p.record.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			p.record = null;
		}
		return true;
	}

	/** A stream's frames waiting for the engine. */
	private static class Indexer {
		final ByteArrayOutputStream pending = new ByteArrayOutputStream();
		final LinkedList<byte[]> frames = new LinkedList<byte[]>();
	}

	private static class Player implements Runnable {
		boolean bStream;
		String path;
		PlayerListener listener;
		Thread thread;
		/** A file's frames (played from index) or a stream's queue (played from the head). */
		List<byte[]> frames = new LinkedList<byte[]>();
		int index;
		int[] range = {0, 0};
		boolean bStop, bPause, bOneFrame, bRebase = true;
		volatile boolean bAudio;
		int nSteps;
		int nSpeed = 1;
		/** The media time (ms) that was due at wall time lWallBase, and that of the last frame. */
		long lClockBase, lWallBase, lLastDue;
		volatile int nWidth, nHeight, nCurTime;
		final Object recordLock = new Object();
		OutputStream record;

		@Override
		public void run() {
			if (!bStream) {
				List<byte[]> file = readFrames(path);
				if (file == null) {
					listener.onNotSupport();
					return;
				}
				synchronized (this) {
					frames = file;
					range = range(file);
				}
			}
			byte[] frame;
			while ((frame = next()) != null) {
				if (type(frame) == 0xff) {
					break;
				}
				play(frame);
			}
			if (frame != null || (!bStream && !bStop)) {
				listener.onEnd();
			}
		}

		private boolean hasNext() {
			return bStream ? !frames.isEmpty() : index < frames.size();
		}

		/** The next frame when it is due, or null at the end of a file or on stop. */
		private synchronized byte[] next() {
			try {
				while (!bStop) {
					if (bPause || (bOneFrame && nSteps == 0)) {
						bRebase = true;
						wait();
						continue;
					}
					if (bStream && frames.isEmpty()) {
						// the clock stands still while the stream has no data
						long lWaitStart = System.currentTimeMillis();
						wait();
						lWallBase += System.currentTimeMillis() - lWaitStart;
						continue;
					}
					if (!hasNext()) {
						return null;
					}
					byte[] frame = frames.get(bStream ? 0 : index);
					long now = System.currentTimeMillis();
					long due = time(frame) * 1000L;
					// a jump of over two seconds (a gap between records) is not waited for
					if (bRebase || bOneFrame || Math.abs(due - lLastDue) > 2000) {
						lClockBase = due;
						lWallBase = now;
						bRebase = false;
					}
					long wait = lWallBase + (due - lClockBase) / nSpeed - now;
					if (wait > 0) {
						wait(wait);
						continue;
					}
					lLastDue = due;
					if (bStream) {
						frames.remove(0);
					} else {
						index++;
					}
					if (bOneFrame && type(frame) == 0) {
						nSteps--;
					}
					return frame;
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return null;
		}

		private void play(byte[] frame) {
			synchronized (recordLock) {
				if (record != null) {
					try {
						record.write(frame);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
			int a = b.getShort(12) & 0xffff;
			if (type(frame) == 0) {
				int h = b.getShort(14) & 0xffff;
				if (a != nWidth || h != nHeight) {
					nWidth = a;
					nHeight = h;
					listener.onResolution(a, h);
				}
				nCurTime = time(frame);
				if (bStream) {
					if (range[0] == 0) {
						range[0] = nCurTime;
					}
					range[1] = Math.max(range[1], nCurTime);
				}
				listener.onPosition(range[0], range[1], nCurTime);
			} else if (bAudio) {
				listener.onAudio(Arrays.copyOfRange(frame, FRAME_HEADER, frame.length), a,
						frame[14] & 0xff, frame[15] & 0xff);
			}
		}
	}
}
