/*
 * Plays PCM audio through an Android AudioTrack in stream mode; a producer feeds it and the
 * class's own playback thread drains it. playSound sets the format, creates the track and starts
 * the thread running run(). inputData gathers incoming bytes in a smoothing buffer and hands
 * blocks of at least 4096 bytes to a shared list. run takes that list's contents under its lock
 * and writes each block to the track. playSound calls stopSound first, so a format change tears
 * down the old track and thread.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioRender implements Runnable {
    /**
     * volatile so that the playback thread sees stopSound's request without holding a lock.
     */
    private volatile boolean             m_bStop = false;

    // 要播放的PCM文件
    private static final int             MAX_SMOOTH_AUDIO_LEN = 4096;
    /**
     * The smoothing buffer is twice this size, 10240 bytes; because it holds at most 4095 bytes
     * between flushes, one more input of up to 6145 bytes fits.
     */
    private static final int             MAX_SMOOTH_BUF_LEN   = 5120;
    private        byte[]                m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN*2]; // 容量是字节为单位的
    private int                          m_nCurAudioLen=0;

    // 声音播放缓存
    private int                          m_nBufSize=0;
    private AudioTrack                   m_audioTrack = null;
       
    private List<byte[]>                 m_lstAudioData = new ArrayList<byte[]>();

    // 音频播放主线程
    private Thread                       m_audioPlayThread;


    public AudioRender() {
    }

	public void clearBuffer() 
    {
        synchronized(m_lstAudioData)
        {
            m_lstAudioData.clear();
        }
    }

    /**
     * A channel count other than 1 or 2 stays mono; a sample size other than 8 or 16 bits returns
     * false before any existing track is touched.
     */
    public boolean playSound(int nChannels, int nBitsPerSample, int nSamplesPerSecond) 
    {
       int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
       
       if(nChannels==1) 
       {
       	nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
       }
       else if(nChannels==2)
       {
       	nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
       }
       
       int nAudioFormat = AudioFormat.ENCODING_DEFAULT;
       if(nBitsPerSample == 8) 
       {
       	nAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
       }
       else if(nBitsPerSample == 16)
       {
       	nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
       }
       else 
       {
       	return false;	
       }

        stopSound();

        // The track buffer is four times the platform minimum for this format; for example, a
        // 3528-byte minimum gives 14112 bytes.
        m_nBufSize =  AudioTrack.getMinBufferSize(nSamplesPerSecond,
        		nChannelConfig, nAudioFormat) * 4;

        m_audioTrack = new AudioTrack( AudioManager.STREAM_MUSIC, nSamplesPerSecond,
        		nChannelConfig, nAudioFormat, m_nBufSize, AudioTrack.MODE_STREAM);
        try{
                m_audioTrack.play();
                m_bStop = false;
                m_lstAudioData.clear();
                m_nCurAudioLen = 0;
                // stopSound sets this field to null, so each restart creates a fresh thread; a
                // Thread object cannot be started twice.
                if(null==m_audioPlayThread)
                {
                    m_audioPlayThread = new Thread(this);
                }
                 m_audioPlayThread.start();
                return true;
        }
        catch(Exception e) {
                e.printStackTrace();
                return false;
        }

    }
    
    public boolean stopSound() {
        if(null == m_audioTrack) 
        {
            return false;
        }
        
      
        if(null != m_audioPlayThread)
        {
            try {
                m_bStop=true;
                // Waits up to 4 seconds for run() to see the flag and return, before the thread is
                // forced to end.
                m_audioPlayThread.join(4000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(null != m_audioPlayThread)
        {
            if(m_audioPlayThread.isAlive())
            {
                    m_audioPlayThread.stop();
                    Log.d("stop", "m_audioPlayThread join failed so stop:");
            }
           
        }
        m_audioPlayThread=null;
        try {
             m_audioTrack.stop();
            m_audioTrack.release();
            
            m_audioTrack = null;
            m_lstAudioData.clear();
            m_nCurAudioLen=0;
            // The smoothing buffer is dropped here and reallocated by the next inputData call.
            if(null != m_smoothBuf) 
            {
                m_smoothBuf = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
            m_bStop = true;
            m_audioTrack = null;
            m_lstAudioData.clear();
            return false;
        }
        System.gc();
        return true;
    }

    /**
     * Returns -1 when no track exists, and 0 otherwise, whether or not the bytes were queued yet.
     * Bytes accumulate until the total reaches 4096; for example, three 1600-byte calls queue one
     * 4800-byte block on the third call.
     */
    public int inputData(byte[] pbyData, int nOffset, int nDatalen)
    {
        if(null == m_audioTrack)
        {
        	return -1;
        }
    	
    	if(null == m_smoothBuf)
    	{
    		m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN*2];
    	}
    	
    	System.arraycopy(pbyData, nOffset, m_smoothBuf, m_nCurAudioLen, nDatalen);
    	m_nCurAudioLen += nDatalen;
    	
    	if(m_nCurAudioLen < MAX_SMOOTH_AUDIO_LEN)
    	{
    		return 0;
    	}
    	
    	byte byAudioData[] = new byte[m_nCurAudioLen];
    	System.arraycopy(m_smoothBuf, 0, byAudioData, 0, m_nCurAudioLen);
    	
        synchronized(m_lstAudioData)
        {
            // When more than five blocks are waiting, the backlog is discarded before the new
            // block is added, so at most six blocks ever wait.
            if(m_lstAudioData.size() > 5)
            {
                m_lstAudioData.clear(); 
            }
            m_lstAudioData.add(byAudioData);
            // Reset under the lock after the copy, so the next call fills the smoothing buffer
            // from offset 0.
            m_nCurAudioLen = 0;
        }
    	return 0;
    }

    /**
     * 得到当前音量
     */
    public short getVolume() {

        return 0;
    } 

    /**
     * 设置声音大小
     */
    public boolean setVolume(short nVolume) {

        return true;
    }

    /**
     * Each pass moves all queued blocks into a private list and clears the shared list under the
     * lock, so AudioTrack.write runs without holding the lock that inputData needs.
     */
    public void run() {
         List< byte[]> lstData=new ArrayList< byte[]>();
          
         while(!m_bStop)
         {
            boolean bPauseAudioOut=false;
            synchronized(m_lstAudioData)
            {
                if(m_lstAudioData.size() == 0)
                {
                    bPauseAudioOut=true;
                }
                lstData.clear();
                for (byte[] bs : m_lstAudioData) {
                    lstData.add(bs);
                }
                m_lstAudioData.clear();
            }
            // When nothing was queued, the thread sleeps 5 ms before polling again.
            if(bPauseAudioOut)
            {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (!m_bStop) {
                if (lstData.size() == 0) {
                    break;
                }
                byte[] byData = lstData.get(0);
                lstData.remove(0);
                // Checking the flag again between blocks lets stopSound end playback without
                // writing the rest of the batch.
                if (m_bStop) {
                    break;
                }
                m_audioTrack.write(byData, 0, byData.length);// 往播放器写数据
            }
         }
    }
}
