package GalveLio;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SignFile implements ISignFile
{
    private static final String m_strBashHeader_bash = "#!/bin/bash";
    private static final String m_strBashHeader_sh = "#!/bin/sh";
    
    private static final String m_strBashSizeVariable = "BASH_BASE_SIZE=";
    private static final String m_strBashSizeVariableDefault = "0x00000000";
    private static final String m_strTimestampVariable = "TIMESTAMP=";
    private static final String m_strTimestampVariableDefault = "0x0000000000000000";
    
    private byte[] m_bFileBuf;
    private byte[] m_bBinaryBuf;
    private CodeSignTlv m_csTlv;
    private LogInterface m_logger;
    
    public SignFile()
    {
        super();
        m_bFileBuf = null;
        m_bBinaryBuf = null;
        m_csTlv = null;
        m_logger = null;
    }
    
    public SignFile(LogInterface li)
    {
        super();
        m_bFileBuf = null;
        m_bBinaryBuf = null;
        m_csTlv = null;
        m_logger = li;
    }
    
    public void toLog(String strLog)
    {
        if (null != m_logger)
            m_logger.log(strLog);
    }
    
    public void toDebugLog(String strLog)
    {
        if (null != m_logger)
            m_logger.debuglog(strLog);
    }
    
    
    //////////////////////////////////////////////////////////////////
    // Open - opens a file to be signed
    //
    // [in] strFileName - filename of binary
    //////////////////////////////////////////////////////////////////
	public void Open(String strFileName)
    throws FileNotFoundException, CodeSignException
    {
		ClearPrivateData();
        try
        {
            toLog("Reading file " + strFileName);
        	m_bFileBuf = BinaryFile.Read(strFileName);
        	m_bBinaryBuf = GetBinary();
        	if (m_bBinaryBuf.length != m_bFileBuf.length)
        		m_csTlv = GetTlv();
        }
        catch (FileNotFoundException ex)
        {
        	throw ex;
        }
		catch (CodeSignException ex)
		{
			throw ex;
		}
	}
    
    //////////////////////////////////////////////////////////////////
    // GetBinary - returns byte[] of just the binary, no Tlv data
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
	public byte[] GetBinary()
    throws CodeSignException
    {
    	if (null != m_bBinaryBuf)
    		return m_bBinaryBuf;
    	
    	Elf32_Ehdr elfhdr = new Elf32_Ehdr(m_bFileBuf);
    	if (IsBashFile())
    	{
    		byte[] bash = GetBashBinary();
    		toLog("Got binary from bash file.  Length = " + bash.length);
    		return bash;
    	}
    	else if (elfhdr.IsElfFile())
    	{
    		byte[] elf = GetElfBinary();
    		toLog("Got binary from ELF file.  Length = " + elf.length);
    		return elf;
    	}
       	else
       	{
           	throw new CodeSignException("Only support signable bash or binary files");    		
       	}
    }
    
    //////////////////////////////////////////////////////////////////
    // GetTlv - returns CodeSignTlv from the file
    //
    // open must have been called already
    // otherwise will throw NullPointerException
    //////////////////////////////////////////////////////////////////
	public CodeSignTlv GetTlv()
    throws NullPointerException, CodeSignException
    {
        if (null != m_bFileBuf && null != m_bBinaryBuf)
        {
    		toLog("Reading CSTLV...");
    		if (null != m_csTlv) return m_csTlv;

            //
            // Check that the file has been signed
            //
            if (m_bBinaryBuf.length == m_bFileBuf.length)
            	throw new CodeSignException("File has not been signed, there is no signature structure attached to the file");
			CodeSignTlv csTlv = new CodeSignTlv(m_logger);
            byte[] csTlvBuf = new byte[m_bFileBuf.length - m_bBinaryBuf.length];
            System.arraycopy(m_bFileBuf, m_bBinaryBuf.length, csTlvBuf, 0, csTlvBuf.length);
            csTlv.SetCodeSignTlv(csTlvBuf);
            toLog("CSTLV length = " + csTlvBuf.length);
            return csTlv;
    	}
		throw new NullPointerException("GetTlv - Signable file was not openned");
    }

    //////////////////////////////////////////////////////////////////
    // SetTlv - adds provided Tlv buffer to the file
    //
    // Replaces the current Tlv data if it exists
    //////////////////////////////////////////////////////////////////
	public boolean SetTlv(byte[] bBuf)
    throws IllegalArgumentException
    {
    	if (null == bBuf)
    		throw new IllegalArgumentException("byte[] parameter must not be null");
		if (null == m_csTlv)
			m_csTlv = new CodeSignTlv(m_logger);
		m_csTlv.SetCodeSignTlv(bBuf);
    	return true;
    }

    //////////////////////////////////////////////////////////////////
    // SetTlv - adds provided CodeSignTlv to the file
    //
    // Replaces the current Tlv data if it exists
    //////////////////////////////////////////////////////////////////
	public boolean SetTlv(CodeSignTlv csTlv)
    throws IllegalArgumentException
    {
    	if (null == csTlv)
    		throw new IllegalArgumentException("CodeSignTlv parameter must not be null");
    	m_csTlv = csTlv;
    	return true;
    }
    
    //////////////////////////////////////////////////////////////////
    // Write - writes the binary followed by the Tlv data to a file
    //////////////////////////////////////////////////////////////////
	public void Write(String strFileName)
    throws Exception
    {
    	byte[] tlvBuf = m_csTlv.GetCodeSignTlv();
        if (null != tlvBuf)
        {
        	byte[] bOutputData = new byte[tlvBuf.length+m_bBinaryBuf.length];
        	System.arraycopy(m_bBinaryBuf, 0, bOutputData, 0, m_bBinaryBuf.length);
        	System.arraycopy(tlvBuf, 0, bOutputData, m_bBinaryBuf.length, tlvBuf.length);
        	BinaryFile.Write(strFileName, bOutputData);
       }
    }
    
    //////////////////////////////////////////////////////////////////
    // ClearPrivateData
    //////////////////////////////////////////////////////////////////
    private void ClearPrivateData()
    {
    	m_bFileBuf = null;
    	m_bBinaryBuf = null;
    	m_csTlv = null;
    }
    
    //////////////////////////////////////////////////////////////////
    // IsBashFile - returns true if file is a Bash self extracting file
    //
    // [out] returns true is signable file is Bash self extracting file
    //       false otherwise
    //////////////////////////////////////////////////////////////////
    private boolean IsBashFile()
    throws NullPointerException
    {
    	if (null == m_bFileBuf)
    		throw new NullPointerException("IsBashFile - Sign File must be open before checking type");
    	
    	String strHeader = new String(m_bFileBuf, 0, 20);
        if (strHeader.startsWith(m_strBashHeader_bash) || strHeader.startsWith(m_strBashHeader_sh))
            return true;
        else
            return false;
    }
    
    //////////////////////////////////////////////////////////////////
    // isElfFile - returns true if file is an ELF self extracting file
    //
    // [out] returns true is signable file is ELF self extracting file
    //       false otherwise
    //////////////////////////////////////////////////////////////////
    private boolean isElfFile()
    throws NullPointerException
    {
    	if (null == m_bFileBuf)
    		throw new NullPointerException("isElfFile - Sign File must be open before checking type");
    	
        Elf32_Ehdr elf32_ehdr = new Elf32_Ehdr(m_bFileBuf);

        return elf32_ehdr.IsElfFile();
    }

    //////////////////////////////////////////////////////////////////
    // GetBashBinary - pulls binary from Bash self extracting file
    //
    // [out] returns byte[] of just the binary, none of the Tlv data
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
    private byte[] GetBashBinary()
    throws CodeSignException
    {
        try
        {
        	int iLen = GetBashBinaryLength();
        	if (iLen < 0 || iLen > m_bFileBuf.length)
        		throw new CodeSignException("The Length of the Bash file exceeds the file size");
        	byte[] temp = new byte[iLen];
        	System.arraycopy(m_bFileBuf, 0, temp, 0, iLen);
        	return temp;
        }
        catch (CodeSignException ex)
        {
        	throw ex;
        }
    }

    //////////////////////////////////////////////////////////////////
    // GetElfBinary - pulls binary from Elf self extracting file
    //
    // [out] returns byte[] of just the binary, none of the Tlv data
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
    private byte[] GetElfBinary()
    throws CodeSignException
    {
    	int iLen = getElfBinaryLength();
    	if (iLen > m_bFileBuf.length)
    	{
    		throw new CodeSignException("The Length of the Elf file exceeds the file size");
    	}
    	if (iLen > 0)
    	{
        	byte[] temp = new byte[iLen];
        	System.arraycopy(m_bFileBuf, 0, temp, 0, iLen);
        	return temp;
    	}
    	else
    	{
    		throw new CodeSignException("The Length of the Elf file is zero");
    	}
    }
    
    //////////////////////////////////////////////////////////////////
    // GetBashBinarySizeOffset - gets offset to the binary size from
    // start of the Bash self extracting file
    //
    // [out] returns offset to value of bash header variable BASH_BASE_SIZE
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
    private int GetBashBinarySizeOffset()
    throws CodeSignException
    {
    	if (null == m_bFileBuf)
    		throw new CodeSignException("SignFile has not been initialized.  Must call SignFile.open");
    	
        String strText = new String(m_bFileBuf, 0, Math.min(1000, m_bFileBuf.length));
        int iOffsetBashSize = strText.indexOf(m_strBashSizeVariable);
        if (-1 != iOffsetBashSize)
        {
        	toDebugLog("SignFile::GetBashBinarySizeOffset iOffsetBashSize = " + iOffsetBashSize);
        	toDebugLog("SignFile::GetBashBinarySizeOffset m_strBashSizeVariable.length() = " + m_strBashSizeVariable.length());
        	iOffsetBashSize += m_strBashSizeVariable.length();
           	toDebugLog("SignFile::GetBashBinarySizeOffset iOffsetBashSize = " + iOffsetBashSize);
            return iOffsetBashSize;
        }
        throw new CodeSignException("Not a signable Bashe file");
    }
    
    //////////////////////////////////////////////////////////////////
    // GetTimestamp_BASHOffset - gets offset to the timestamp from
    // start of the Bash self extracting file
    //
    // [out] returns offset to value of bash header variable TIMESTAMP
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
    private int GetTimestamp_BASHOffset()
    throws CodeSignException
    {
    	if (null == m_bFileBuf)
    		throw new CodeSignException("SignFile has not been initialized.  Must call SignFile.open");
    	
        String strText = new String(m_bFileBuf, 0, Math.min(1000, m_bFileBuf.length));
        int iOffsetTimestamp = strText.indexOf(m_strTimestampVariable);
        if (-1 != iOffsetTimestamp)
        {
        	toDebugLog("SignFile::GetTimestamp_BASHOffset iOffsetTimestamp = " + iOffsetTimestamp);
        	toDebugLog("SignFile::GetTimestamp_BASHOffset m_strTimestampVariable.length() = " + m_strTimestampVariable.length());
        	iOffsetTimestamp += m_strTimestampVariable.length();
           	toDebugLog("SignFile::GetTimestamp_BASHOffset iOffsetTimestamp = " + iOffsetTimestamp);
            return iOffsetTimestamp;
        }
        throw new CodeSignException("Not a signable Bash file");
    }
    
    //////////////////////////////////////////////////////////////////
    // GetBashBinaryLength - gets size of the binary from Bash
    // self extracting file, assumes no Tlv data has been attached.
    //
    // [out] returns length of just the binary, none of the Tlv data
    //
    // open must have been called already
    //////////////////////////////////////////////////////////////////
    private int GetBashBinaryLength()
    throws CodeSignException
    {
        int iBaseSize = 0;
        
        int iOffsetBashSize;
        try
        {
        	iOffsetBashSize = GetBashBinarySizeOffset();
        }
        catch (CodeSignException ex)
        {
        	throw ex;
        }
        
        String strText = new String(m_bFileBuf, 0, Math.min(1000, m_bFileBuf.length));
        String strBaseSize = strText.substring(iOffsetBashSize, iOffsetBashSize+m_strBashSizeVariableDefault.length());
        toDebugLog("SignFile::GetBashBinaryLength strBaseSize = " + strBaseSize);
        iBaseSize = Integer.decode(strBaseSize).intValue();
        toDebugLog("SignFile::GetBashBinaryLength iBaseSize = " + iBaseSize);
        if (0 == iBaseSize)
            return m_bFileBuf.length;

        return iBaseSize;
    }
    
    //////////////////////////////////////////////////////////////////
    // SetBashBinaryLength - sets files's binary size 
    //
    // [in] iLen - length of the binary, not including the Tlv data
    //
    // SignFile.open must have been executed
    //////////////////////////////////////////////////////////////////
    private void SetBashBinaryLength(int iLen)
    throws CodeSignException
    {
        String strTemp;
        String strLen;
        try
        {
            strLen = Integer.toHexString(iLen);
            strTemp = "0x";
            for (int iCount=0; iCount<8-strLen.length(); iCount++)
            {
                strTemp += "0";
            }
            strTemp += strLen;
            byte[] bLenTemp = strTemp.getBytes();
            
            int iOffsetBashSize = GetBashBinarySizeOffset();
            System.arraycopy(bLenTemp, 0, m_bBinaryBuf, iOffsetBashSize, bLenTemp.length);
        }
        catch (CodeSignException ex)
        {
        	throw ex;
        }
    }
    
    //////////////////////////////////////////////////////////////////
    // getElfBinaryLength - determines file's binary length 
    //
    // [out] returns length of the binary, none of the Tlv data
    //
    // SignFile.open must have been executed
    //////////////////////////////////////////////////////////////////
    private int getElfBinaryLength()
    throws CodeSignException
    {
        int iLength = 0;
        
        Elf32_Ehdr elfhdr = new Elf32_Ehdr(m_bFileBuf);
        if (elfhdr.IsElfFile())
        	iLength = elfhdr.GetElfBinaryLength();
        else
        	throw new CodeSignException("Unable to retrieve length of non-Elf file");

       return iLength;
    }

    //////////////////////////////////////////////////////////////////
    // SetTimestamp - sets the timestamp in the binary file 
    //
    // [in] lTimestamp - timestamp value
    //
    // SignFile.open must have been executed
    //////////////////////////////////////////////////////////////////
	public void SetTimestamp(long lTimestamp)
	throws CodeSignException, Exception
	{
		Elf32_Ehdr elf32_ehdr = new Elf32_Ehdr(m_bFileBuf);
		if (elf32_ehdr.IsElfFile())
			SetTimestamp_ELF(lTimestamp);
		else if (IsBashFile())
			SetTimestamp_BASH(lTimestamp);
	}
    
    //////////////////////////////////////////////////////////////////
    // GetTimestamp - gets the timestamp from binary
    //
    // [out] returns timestamp value
    //
    // SignFile::Open must have been called already
    //////////////////////////////////////////////////////////////////
    public long GetTimestamp()
    throws CodeSignException
    {
		long lTimestamp = 0L;
		Elf32_Ehdr elf32_ehdr = new Elf32_Ehdr(m_bFileBuf);
		if (elf32_ehdr.IsElfFile())
			lTimestamp = GetTimestamp_ELF();
		else if (IsBashFile())
			lTimestamp = GetTimestamp_BASH();
		return lTimestamp;    	
    }
    
    //////////////////////////////////////////////////////////////////
    // GetTimestamp_ELF - gets the timestamp from ELF file
    //
    // [out] returns timestamp
    //
    // SignFile::Open must have been called already
    //////////////////////////////////////////////////////////////////
    private long GetTimestamp_ELF()
    {
    	long lTimestamp = 0;
    	ElfFile_Timestamp elftimestamp = new ElfFile_Timestamp(m_bBinaryBuf);
    	lTimestamp = elftimestamp.get();
    	
        return lTimestamp;
    }
    
    //////////////////////////////////////////////////////////////////
    // GetTimestamp_BASH - gets the timestamp from Bash file
    //
    // [out] returns timestamp
    //
    // SignFile::Open must have been called already
    //////////////////////////////////////////////////////////////////
    private long GetTimestamp_BASH()
    throws CodeSignException
    {
    	long lTimestamp = 0L;
        
        int iOffsetTimestamp = GetTimestamp_BASHOffset();
        if (0 == iOffsetTimestamp)
        {
        	return 0L;
        }
        
        String strText = new String(m_bBinaryBuf, 0, Math.min(1000, m_bBinaryBuf.length));
        String strTimestamp = strText.substring(iOffsetTimestamp+2, iOffsetTimestamp+m_strTimestampVariableDefault.length());
        toDebugLog("SignFile::GetTimestamp_BASH strTimestamp = " + strTimestamp);
        try
        {
            lTimestamp = Long.parseLong(strTimestamp,16);
        }
        catch (Exception ex)
        {
            return 0L;
        }
        
        toDebugLog("SignFile::GetTimestamp_BASH timestamp = " + lTimestamp);
        return lTimestamp;
    }
    
    //////////////////////////////////////////////////////////////////
    // SetTimestamp_ELF - sets timestamp in ELF file 
    //
    // [in] lTimestamp - value of timestamp to be set
    //
    //////////////////////////////////////////////////////////////////
    private void SetTimestamp_ELF(long lTimestamp)
    throws CodeSignException
    {
       new ElfFile_Timestamp(m_bBinaryBuf).set(lTimestamp);
    }
    
    //////////////////////////////////////////////////////////////////
    // SetTimestamp_BASH - sets timestamp value in Bash header 
    //
    // [in] lTimestamp - timestamp value
    //
    // SignFile.open must have already been called.
    //////////////////////////////////////////////////////////////////
    private void SetTimestamp_BASH(long lTimestamp)
    throws CodeSignException
    {
        String strTemp;
        String strTimestamp;
        try
        {
            strTimestamp = Long.toHexString(lTimestamp);
            strTemp = "0x";
            for (int iCount=0; iCount<16-strTimestamp.length(); iCount++)
            {
                strTemp += "0";
            }
            strTemp += strTimestamp;
            byte[] bTimestampTemp = strTemp.getBytes();
            
            int iOffsetTimestamp = GetTimestamp_BASHOffset();
            System.arraycopy(bTimestampTemp, 0, m_bBinaryBuf, iOffsetTimestamp, bTimestampTemp.length);
            SetBashBinaryLength(m_bBinaryBuf.length);
            
        }
        catch (CodeSignException ex)
        {
        	throw ex;
        }
    }
    
    //////////////////////////////////////////////////////////////////
    // ElfFile_Timestamp - adapter to get to the embedded timestamp section
    //////////////////////////////////////////////////////////////////
    class ElfFile_Timestamp
    {
        private final byte TIMESTAMP_SECTION[] = {'_','_','t','i','m','e','s','t','a','m','p',0};
        private byte[] _data;

        public byte[] getData()
        {
            return _data;
        }
        public void setData(byte[] data)
        {
            _data = data;
        }

        public ElfFile_Timestamp(byte[] elfData)
        {
            super();
            init();
            setData(elfData); 
        }

        public long get()
        {
            // Get received timestamp
            int offsetTimestamp = moveTo(TIMESTAMP_SECTION);
            if (-1 == offsetTimestamp)
                return 0L;

            ByteBuffer tstbuf = ByteBuffer.wrap(getData(), offsetTimestamp, 8);
            tstbuf.order(ByteOrder.LITTLE_ENDIAN);
            long retTimeStamp = tstbuf.getLong();

            return retTimeStamp;
        }

        public void set(long lTimestamp)
        {
            // Set received timestamp
            int offsetTimestamp = moveTo(TIMESTAMP_SECTION);
            
            ByteBuffer tstbuf = ByteBuffer.wrap(getData(), offsetTimestamp, 8);
            tstbuf.order(ByteOrder.LITTLE_ENDIAN);
            tstbuf.putLong(lTimestamp); 
        }
        private void init()
        {
           setData(null);
        }
         
        /**
         * Returns the file offset of the section whose name matches the given name,
         * or -1 if no such section exists.
         * @return the file offset from the start of the file
         */
        private int moveTo(byte[] szObject)
        {
            Elf32_Shdr shdr;

            int offsetOfKeyValue = -1;
            
            Elf32_Ehdr elfhdr = new Elf32_Ehdr(getData());

            // Get section table offset
            int offsetOfSectionTable = elfhdr.get_e_shoff();
            int sectionCnt = elfhdr.get_e_shnum();
            int altSectionCnt = 0;
            int altSectionNameOffset = 0;

            boolean objectFound = false;
            int cntr = 0;
            int shdrOffset = offsetOfSectionTable;
            int offsetOfStringTable;
            if (Elf32_Ehdr.SHN_XINDEX == elfhdr.get_e_shstrndx())
            {
                shdr = new Elf32_Shdr(getData(), offsetOfSectionTable);
                altSectionCnt = shdr.get_sh_link();
                shdr = new Elf32_Shdr(getData(), offsetOfSectionTable + (altSectionCnt*Elf32_Shdr.SIZEOF));
                offsetOfStringTable = shdr.get_sh_offset();
            }
            else
            {
                shdr = new Elf32_Shdr(getData(), offsetOfSectionTable + (elfhdr.get_e_shstrndx()*Elf32_Shdr.SIZEOF));
                offsetOfStringTable = shdr.get_sh_offset();
            }
                
            while (!objectFound && (cntr < sectionCnt))
            {
                //
                // Is this the section we're looking for
                //
                shdr = new Elf32_Shdr(getData(), shdrOffset);
                int sect_name_offset = offsetOfStringTable + shdr.get_sh_name();
                if (true == EqualByteStrings(szObject, getData(), sect_name_offset))
                {
                    objectFound = true;
                    offsetOfKeyValue = shdr.get_sh_offset();
                }
                else
                {
                    ++cntr;
                    shdrOffset += Elf32_Shdr.SIZEOF;
                }
            }
            
            return offsetOfKeyValue;
        }

        /**
         * Compares two inputs one byte at a time until a 0 value is encountered in both or one of the inputs
         */
        private boolean EqualByteStrings(byte[] A, byte[] B, int iStartB)
        {
            boolean bSame = true;

            int iCntrA = 0;
            int iCntrB = 0;

            //
            // Keep looping while they are the same and 0 has not been encountered in either
            //
            while ((true == bSame) && (0 != A[iCntrA]) && (0 != B[iStartB+iCntrB]) && (iCntrA < A.length) && (iStartB+iCntrB < B.length))
            {
                if (A[iCntrA] == B[iStartB+iCntrB])
                {
                    bSame = true;
                    ++iCntrA;
                    ++iCntrB;
                }
                else
                {
                    bSame = false;
                }
            }

            //
            // Check for 0 and until both counters are at their max and match each other aswell
            //
            if ((true == bSame) && (iCntrA == (A.length-1)) && (iCntrA == iCntrB) && ((iStartB+iCntrB) < B.length) && (0 == B[iStartB+iCntrB]))
                return true;

            return false;
        }
    }
}
