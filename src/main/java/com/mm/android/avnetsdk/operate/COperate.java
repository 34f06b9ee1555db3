package com.mm.android.avnetsdk.operate;

import com.mm.android.avnetsdk.protocolstack.IPDU;

/**
 * One request/response exchange: the PDU sent, the PDU that receives the reply, and the event the caller waits on.
 */
public class COperate
{
	private OpType m_type;
	private IPDU m_sendPDU;
	private IPDU m_recvPDU;
	private CEvent m_waitEvent = new CEvent();

	public COperate()
	{
		m_type = OpType.NULL;
	}

	public COperate(OpType type)
	{
		m_type = type;
	}

	public void setSendPDU(IPDU pdu)
	{
		m_sendPDU = pdu;
	}

	public IPDU getSendPDU()
	{
		return m_sendPDU;
	}

	public void setRecvPDU(IPDU pdu)
	{
		m_recvPDU = pdu;
	}

	public IPDU getRecvPDU()
	{
		return m_recvPDU;
	}

	public void setSRPDU(IPDU send, IPDU recv)
	{
		m_sendPDU = send;
		m_recvPDU = recv;
	}

	public CEvent getWaitEvent()
	{
		return m_waitEvent;
	}
}
