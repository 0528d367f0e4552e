package GalveLio;

import java.nio.ByteBuffer;

//////////////////////////////////////////////////////////////////
// CodeSignTlv - the code-sign structure attached after the binary
//
// A list of records: a 4-byte type, a 4-byte length (big-endian),
// then that many bytes of value.
//////////////////////////////////////////////////////////////////
public class CodeSignTlv
{
    // signer's X.509 certificate, DER encoded
    public static final int TYPE_CERTIFICATE = 1;
    // SHA256withRSA signature of SignFile.GetBinary()
    public static final int TYPE_SIGNATURE = 2;

    private static final int m_iHeaderLength = 8;

    private byte[] m_bTlvBuf;
    private LogInterface m_logger;

    public CodeSignTlv(LogInterface li)
    {
        m_bTlvBuf = null;
        m_logger = li;
    }

    public void SetCodeSignTlv(byte[] bBuf)
    {
        m_bTlvBuf = bBuf;
    }

    public byte[] GetCodeSignTlv()
    {
        return m_bTlvBuf;
    }

    //////////////////////////////////////////////////////////////////
    // GetValue - returns the value of the first record of a type
    //
    // [in] iType - record type
    // [out] returns the value, null when there is no such record or
    //       a record runs past the end
    //////////////////////////////////////////////////////////////////
    public byte[] GetValue(int iType)
    {
        if (null == m_bTlvBuf)
            return null;
        ByteBuffer buf = ByteBuffer.wrap(m_bTlvBuf);
        int iOffset = 0;
        while (iOffset + m_iHeaderLength <= m_bTlvBuf.length)
        {
            int iRecordType = buf.getInt(iOffset);
            int iLen = buf.getInt(iOffset + 4);
            iOffset += m_iHeaderLength;
            if (iLen < 0 || iLen > m_bTlvBuf.length - iOffset)
                return null;
            if (iRecordType == iType)
            {
                if (null != m_logger)
                    m_logger.debuglog("CodeSignTlv::GetValue type " + iType + " length = " + iLen);
                byte[] bValue = new byte[iLen];
                System.arraycopy(m_bTlvBuf, iOffset, bValue, 0, iLen);
                return bValue;
            }
            iOffset += iLen;
        }
        return null;
    }
}
