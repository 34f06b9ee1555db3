/*
 * Runs one process-wide send loop that moves buffered data from each registered play group's data
 * source into its native player, through a single native engine handle. start creates the engine
 * and a worker thread. notifySendData queues at most one pending send request per player. The
 * worker takes each request, finds the player's group while holding the player's monitor, and
 * calls sendData. stop queues an exit message, joins the worker, destroys the engine and clears
 * the groups. The message queue and the group list are shared between callers and the worker, and
 * each is guarded by its own lock.
 */
package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class EngineModel {
  /**
   * volatile so that the double-checked creation in instance() hands a fully built object to other
   * threads.
   */
  private static volatile EngineModel  m_engineModel = null;
  /**
   * Zero-length array used only as the lock object for creating the singleton.
   */
  private static byte m_engineLock[] = new byte[0]; 
  private long      m_nativeEngine = 0;
  /**
   * Stays true until start succeeds; the worker loop exits once it is set again, and stop returns
   * false while it is set.
   */
  private boolean   m_bStop = true;
  private Thread    m_engineThread = null;
  private BlockingQueue<EngineMessage> m_msgBlockQueue =null;
  private LinkedList<PlayGroup>  m_listPlayGroup = null;
  /**
   * Guarded by m_initLock; while it is set, a second start call returns true without creating
   * another engine.
   */
  private boolean    m_bInitilize = false;
  private byte       m_initLock[] = new byte[0];
  
  // minimum threshold passed to the native sendData
  public static int  SEND_DATA_MIN_THRESHOLD = 500;
  
  private EngineModel(){
    m_msgBlockQueue = new LinkedBlockingQueue<EngineMessage>();
    m_listPlayGroup = new LinkedList<PlayGroup>();
  }
  
  public static EngineModel instance(){
    if(m_engineModel == null)
    {
      synchronized (m_engineLock) {
        if (m_engineModel == null) {
          m_engineModel = new EngineModel();
        }
      }
    }
    
    return m_engineModel;
  }
  
  /**
   * A native handle of 0 means the engine could not be created; start then returns false and
   * leaves the stopped state unchanged.
   */
  public synchronized boolean start(long nMinThreshold){
    synchronized (m_initLock) {
      if (m_bInitilize) {
        return true;
      }
    }

    m_nativeEngine = DHPlayer.createEngine(nMinThreshold);
    if (0 == m_nativeEngine) {
      return false;
    }

    // Cleared before the thread starts, so the worker's loop condition is true on its first check.
    m_bStop = false;
    m_engineThread = new Thread(new EngineThread(), "Engine Thread");
    m_engineThread.start();

    synchronized (m_initLock) {
      m_bInitilize = true;
    }
    return true;
  }
  
  public boolean stop(){
    if(m_bStop){
      return false;
    }
    
    m_bStop = true;
    // The worker may be blocked in take(), so setting the flag alone would not wake it; the exit
    // message does.
    notifyStop();
    try{
      // Joining before destroyEngine keeps the worker from calling sendData with a destroyed
      // handle.
      m_engineThread.join();
    }
    catch(InterruptedException e){
      e.printStackTrace();
    }

    boolean bRetValue = DHPlayer.destroyEngine(m_nativeEngine);
    // If the native destroy fails, the handle, the groups and the initialized flag are left as
    // they were, so a later start still returns true.
    if(!bRetValue){
      return false;
    }
    
    m_nativeEngine = 0;
    removeAllPlayGroup();
    synchronized (m_initLock) {
      m_bInitilize = false;
    }
    return true;
  }
  
  public void addPlayGroup(PlayGroup playGroup)
  {
    synchronized (m_listPlayGroup) {
      m_listPlayGroup.add(playGroup);
    }
  }
  
  /**
   * Takes the player's monitor, then the list lock, in the worker's order. The worker holds that
   * same monitor for a whole send, so a group is never removed in the middle of a send.
   */
  public void removePlayGroup(PlayGroup playGroup){
    synchronized (playGroup.getPlayer()) {
      synchronized (m_listPlayGroup) {
        m_listPlayGroup.remove(playGroup);
      }
    }
  }
  
  private void removeAllPlayGroup(){
    synchronized (m_listPlayGroup) {
      m_listPlayGroup.clear();
    }
  }
  
  /**
   * Scans the queue for a message from the same player, compared by reference, and adds a send
   * request only if none is found. Repeated notifications before the worker runs therefore
   * collapse into one request; peek only skips the scan when the queue is empty.
   */
  public void notifySendData(AVPlayer player)
  {
    synchronized (m_msgBlockQueue) {
      EngineMessage msg = m_msgBlockQueue.peek();
      boolean bAlreadyExist = false;
      if(msg != null){
        Iterator<EngineMessage> itr = m_msgBlockQueue.iterator();
        while(itr.hasNext()){
          EngineMessage engineMsg = itr.next();
          if(engineMsg.playerFrom == player){
            bAlreadyExist = true;
            break;
          }
        }
      }
      if(!bAlreadyExist){
        EngineMessage engineMsg = new EngineMessage();
        engineMsg.playerFrom = player;
        engineMsg.eMsgType   = MSG_TYPE.MSG_TYPE_SEND_DATA;
        
        m_msgBlockQueue.add(engineMsg);
      }
    }
  }
  
  private void notifyStop(){
    synchronized (m_msgBlockQueue) {
      EngineMessage engineMsg = new EngineMessage();
      engineMsg.playerFrom = null;
      engineMsg.eMsgType   = MSG_TYPE.MSG_TYPE_EXIT;
      
      m_msgBlockQueue.add(engineMsg);
    }
  }
  
  /**
   * Removes every queued message from this player; the queue's iterator is weakly consistent, so
   * removing through the queue while iterating does not throw.
   */
  private void removeEngineMsg(AVPlayer player){
    synchronized (m_msgBlockQueue) {
      Iterator<EngineMessage> itr = m_msgBlockQueue.iterator();
      EngineMessage engineMsg = null;
      while(itr.hasNext()){
        engineMsg = itr.next();
        if(engineMsg.playerFrom == player){
         m_msgBlockQueue.remove(engineMsg);
        }
      }
    }
  }
  
  enum MSG_TYPE{
    MSG_TYPE_SEND_DATA,
    MSG_TYPE_EXIT
  };
  class EngineMessage{
    AVPlayer    playerFrom = null;
    MSG_TYPE    eMsgType   = MSG_TYPE.MSG_TYPE_EXIT;
  }
  
  class EngineThread implements Runnable{
    @Override
    public void run() {
      while(!m_bStop){
        EngineMessage engineMsg = null;
        try{
          engineMsg = m_msgBlockQueue.take();
        }
        catch(InterruptedException e){
          e.printStackTrace();
        }
        
        if(engineMsg.eMsgType== MSG_TYPE.MSG_TYPE_EXIT){
          break;
        }
        
        PlayGroup playGroup = null;
        int nRetValue = 0;
        // Holding the player's monitor for both the lookup and the send pairs with
        // removePlayGroup, which takes the same monitor first. If the player has no registered
        // group, the request is dropped and the loop continues.
        synchronized (engineMsg.playerFrom) {
          playGroup = getPlayGroup(engineMsg.playerFrom);
          if(playGroup == null){
            continue;
          }
          
          // The same indexer value is given to sendData and to getIndexRemainTime.
          long lDataIndexer = playGroup.getDataSource().getIndexer().getIndexer();
          nRetValue   = DHPlayer.sendData(m_nativeEngine, lDataIndexer, playGroup.getPlayer().getNativePlayer(), SEND_DATA_MIN_THRESHOLD);
          if(1 == nRetValue ){
            // report the remaining buffered time back to the data source
            playGroup.getDataSource().notifyInputData(DHPlayer.getIndexRemainTime(lDataIndexer));
          }
        }
        if(2 == nRetValue) // drop pending send requests for this player
        {
          removeEngineMsg(playGroup.getPlayer());
        }
      }
    }
    
    /**
     * Linear search by reference under the list lock; returns the first matching group, or null.
     */
    private PlayGroup getPlayGroup(AVPlayer player){
      synchronized (m_listPlayGroup) {
        Iterator<PlayGroup> itr = m_listPlayGroup.iterator();
        PlayGroup  playGroup = null;
        while(itr.hasNext()){
          playGroup = itr.next();
          if(playGroup.getPlayer() == player){
            return playGroup;
          }
        }
      }
      return null;
    }
  }
}
