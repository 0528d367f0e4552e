/*
 * Splits a shell script or a 32-bit ELF file into its unsigned binary part and any code-sign TLV
 * that trails it. It can replace that TLV, read or stamp a timestamp, and write the binary
 * followed by the TLV back out. Open must run first: it fills m_bFileBuf, then m_bBinaryBuf
 * through GetBinary, then m_csTlv through GetTlv. Bash files carry the binary length and the
 * timestamp as fixed-width hex text after two marker strings in the first 1000 bytes. ELF files
 * take the length from the ELF header and the timestamp from a section found by ElfFile_Timestamp.
 * The timestamp setters edit m_bBinaryBuf in place, so a later Write carries the change.
 */
package GalveLio;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SignFile implements ISignFile
{

    /**
     * Shebang prefixes that mark a bash file; IsBashFile matches them only at offset 0 of the
     * file.
     */
    private static final String m_strBashHeader_bash = "#!/bin/bash";
    private static final String m_strBashHeader_sh = "#!/bin/sh";
    /**
     * Marker for the bash binary length; the 10-character default that follows sets how many
     * characters are read and written after it.
     */
    private static final String m_strBashSizeVariable = "BASH_BASE_SIZE=";
    private static final String m_strBashSizeVariableDefault = "0x00000000";
    /**
     * Marker for the bash timestamp; its default is "0x" plus 16 hex digits, 18 characters in all.
     */
    private static final String m_strTimestampVariable = "CISCO_AC_TIMESTAMP=";  
    private static final String m_strTimestampVariableDefault = "0x0000000000000000";



    /**
     * Whole file as read by Open; the marker offsets are always searched for here.
     */
    private byte[] m_bFileBuf = null;
    /**
     * Leading part of m_bFileBuf that holds the binary; the bytes after it are the TLV, and the
     * timestamp setters patch this array in place.
     */
    private byte[] m_bBinaryBuf = null; 
    /**
     * Signature structure; it stays null for an unsigned file until SetTlv supplies one.
     */
    private CodeSignTlv m_csTlv = null;
    /**
     * Optional sink for both log levels; when it is null, logging does nothing.
     */
    private LogInterface m_logger = null;

    public SignFile()
    {
    }
    
    public SignFile(LogInterface inLogger)
    {
        m_logger = inLogger;
    }
    
    public void toLog(String message) 
    {

    	if (m_logger != null) m_logger.log(message);

    }

    public void toDebugLog(String message)
    { 

    	if (m_logger != null) m_logger.debuglog(message); 

    }

    
    
    //TODO: Leaves open for exception, should clear the private member variables in the case of an exception
    public void Open( String strPath ) throws FileNotFoundException, CodeSignException
    {
        // Needed before reading because GetBinary returns any cached m_bBinaryBuf; without the
        // reset, a second Open would keep the previous file's binary and TLV.
        ClearPrivateData();
        try 
        {
            this.toLog( "Reading file " + strPath );
            m_bFileBuf = BinaryFile.Read( strPath );
            m_bBinaryBuf = GetBinary();
            // Must follow GetBinary, because GetTlv needs m_bBinaryBuf to split off the bytes that
            // follow the binary. A file with nothing after its binary is not signed yet and opens
            // with no TLV, ready to be signed.
            if( m_bBinaryBuf.length != m_bFileBuf.length )
                m_csTlv = GetTlv();
        }
        catch( FileNotFoundException e )
        {
            throw e;
        }
        catch( CodeSignException e )
        {
        	throw e;
        }

    }
    
    /*
     * public byte[] GetBinary()
     * Action: Returns the file contents without the attached signature structure
     * Return: byte[] which contains the binary only
     * Throws: CodeSignException
     */

    public byte[] GetBinary() throws CodeSignException
    {
        // Once Open has cached the binary, later calls return that same array, including any
        // timestamp edits made to it.
        if( null != m_bBinaryBuf )
        {
            return m_bBinaryBuf; 
        }
        Elf32_Ehdr elf32Hdr = new Elf32_Ehdr( m_bFileBuf );
        // Checked before the ELF test, so a file that starts with a shebang is always handled as
        // bash.
        if( IsBashFile() )
        {
            byte[] bBinaryBuf = GetBashBinary();
            this.toLog( "Got binary from bash file.  Length = " + bBinaryBuf.length );
            return bBinaryBuf;
        }
        else if( elf32Hdr.IsElfFile() )
        {
            byte[] bBinaryBuf = GetElfBinary();
            this.toLog( "Got binary from ELF file.  Length = " + bBinaryBuf.length );
            return bBinaryBuf;
        }
        else
	        throw new CodeSignException( "Only support signable bash or binary files" );
    	
    }
    
    
    public CodeSignTlv GetTlv() 
    	throws NullPointerException, CodeSignException
    {
    	if (null == m_bFileBuf || null == m_bBinaryBuf) 
    		throw new NullPointerException("GetTlv - Signable file was not openned");
    	
    	this.toLog ( "Reading CSTLV..." );
    	// Returns the TLV set by Open or SetTlv without re-splitting the file.
    	if (null != m_csTlv) return(m_csTlv); 
    	
    	// Equal lengths mean nothing follows the binary, so there is no signature to extract.
    	if (m_bBinaryBuf.length == m_bFileBuf.length) throw new CodeSignException("File has not been signed, there is no signature structure attached to the file");
    	
    	CodeSignTlv	csTlv = new CodeSignTlv(m_logger);
    		
        // The TLV is the file's tail: for a 5000-byte file with a 4200-byte binary, 800 bytes are
        // copied starting at offset 4200.
        byte[] bTlvBuf = new byte[m_bFileBuf.length - m_bBinaryBuf.length];
        System.arraycopy( m_bFileBuf, m_bBinaryBuf.length, bTlvBuf, 0, bTlvBuf.length );
        csTlv.SetCodeSignTlv( bTlvBuf );
        this.toLog( "CSTLV length = " + bTlvBuf.length );
        return csTlv;
    }
    
    /* public boolean SetTlv( byte[] bTlvBuf )
     * Action: Sets the TLV as private data member
     * Return: True/False
     * Throws: IllegalArgumentException
     */ 
 
    public boolean SetTlv( byte[] bTlvBuf ) throws IllegalArgumentException
    {
        if( null == bTlvBuf )
            throw new IllegalArgumentException( "byte[] parameter must not be null" );
        // Created on demand so that an unsigned file, which Open leaves with no TLV, can still be
        // given one.
        if( null == m_csTlv )
            m_csTlv = new CodeSignTlv( m_logger );
        m_csTlv.SetCodeSignTlv( bTlvBuf );
        return true;
    }

    /* public boolean SetTlv( CodeSignTlv csTlv )
     * Action: Sets the TLV as private data member
     * Return: True/False
     * Throws: IllegalArgumentException
     */
		      
    public boolean SetTlv( CodeSignTlv csTlv ) throws IllegalArgumentException
    {
        if( null == csTlv )
            throw new IllegalArgumentException( "CodeSignTlv parameter must not be null" );
        // Keeps the caller's object itself, so later changes the caller makes to it show in Write.
        m_csTlv = csTlv;
        return true;
    }

    
    public void Write( String strPath ) throws Exception
    {
    	// Output is the current binary followed by the new TLV bytes; any signature that was in
    	// the file is dropped. If GetCodeSignTlv returns null, nothing is written.
    	byte[] bTlv = m_csTlv.GetCodeSignTlv();
    	if( null != bTlv )
        {
            // Example: a 4200-byte binary and an 800-byte TLV give a 5000-byte file.
            int iWriteBufSize = bTlv.length + m_bBinaryBuf.length;
            byte[] bWriteBuf = new byte[ iWriteBufSize ];
            System.arraycopy( m_bBinaryBuf, 0, bWriteBuf, 0, m_bBinaryBuf.length );
            System.arraycopy( bTlv, 0, bWriteBuf, m_bBinaryBuf.length, bTlv.length );
            BinaryFile.Write( strPath, bWriteBuf );
        }
    }
    
    private void ClearPrivateData()
    {
        m_bFileBuf = null;
        m_bBinaryBuf = null; 
        m_csTlv = null;
    }

  
    private boolean IsBashFile()  throws NullPointerException
    {
        if( null == m_bFileBuf )
            throw new NullPointerException( "IsBashFile - Sign File must be open before checking type" );
        // Decodes the first 20 bytes with the platform charset; only the start of that text is
        // compared.
        String strStart = new String( m_bFileBuf, 0, 20 );
        if( strStart.startsWith( m_strBashHeader_bash ) ||
            strStart.startsWith( m_strBashHeader_sh ) )
            return true;
        return false;
    }

    /**
     * Performs the same ELF header test that GetBinary and the timestamp methods run inline.
     */
    private boolean isElfFile() throws NullPointerException
    {
        if( null == m_bFileBuf )
            throw new NullPointerException( "isElfFile - Sign File must be open before checking type" );
        Elf32_Ehdr elf32Hdr = new Elf32_Ehdr( m_bFileBuf );
        return elf32Hdr.IsElfFile();
    }
  
    /* private byte[] GetBashBinary() throws CodeSignException;
     * Action: This function parses the Bash file and returns the binary
     * Return: byte[] which contains the binary only
     * Throws: CodeSignException
     */    
  
    private byte[] GetBashBinary()  throws CodeSignException
    {
    	byte[] bBuffer = null;
    	
        try
        {
            // The length is read from the BASH_BASE_SIZE value, so the copy is the file's leading
            // bytes up to that count.
            int iBinaryLen = GetBashBinaryLength();
            bBuffer = new byte[ iBinaryLen ];
            System.arraycopy( m_bFileBuf, 0, bBuffer, 0, iBinaryLen );
        }
        catch( CodeSignException e )
        {
            throw e;
        }
        return bBuffer;
    }
    
    private byte[] GetElfBinary() throws CodeSignException
    {
    	byte[] bBuffer = null;

        int iBinaryLen = 0;
        iBinaryLen = getElfBinaryLength();
        // A zero or negative length from the ELF header is rejected, rather than producing an
        // empty binary.
        if( iBinaryLen > 0 )
        {
            bBuffer = new byte[ iBinaryLen ];
            System.arraycopy( m_bFileBuf, 0, bBuffer, 0, iBinaryLen );
        }
        else
        {
            throw new CodeSignException( "The Length of the Elf file is zero" );
        }
        return bBuffer;
    }

    private int GetBashBinarySizeOffset()  
    throws CodeSignException
    {
        // Check that this is a valid file 
        
        if( null == m_bFileBuf )
            throw new CodeSignException( "SignFile has not been initialized.  Must call SignFile.open" );

        // Parse the header for the offset of the BASH_BASE_SIZE
        // setting variable.
        
        // Inefficient, could optimize byte[] to byte by byte search
        // or convert the whole thing anyway.
        // However, first 1000 bytes should be plenty enough.             
        
        String strStart = new String( m_bFileBuf, 0, Math.min( 1000, m_bFileBuf.length ) );
        // The result is a character index in the decoded text, which matches the byte offset for
        // an ASCII header. Example: the marker at index 12 gives 12 + 15 = 27, the first digit of
        // the value.
        int iOffsetBashSize = 0;
        iOffsetBashSize = strStart.indexOf( m_strBashSizeVariable );
        if( -1 == iOffsetBashSize )
            throw new CodeSignException( "Not a signable Bashe file" );
        this.toDebugLog( "SignFile::GetBashBinarySizeOffset iOffsetBashSize = " + 
                iOffsetBashSize );

        this.toDebugLog( "SignFile::GetBashBinarySizeOffset m_strBashSizeVariable.length() = " + 
    	        m_strBashSizeVariable.length() );

        iOffsetBashSize = iOffsetBashSize + m_strBashSizeVariable.length();
        this.toDebugLog( "SignFile::GetBashBinarySizeOffset iOffsetBashSize = " + 
                iOffsetBashSize );
        return iOffsetBashSize;
    }
    
    private int GetTimestamp_BASHOffset()  
    throws CodeSignException
    {
        // Check that this is a valid file 
        
        if( null == m_bFileBuf )
            throw new CodeSignException( "SignFile has not been initialized.  Must call SignFile.open" );

        // Parse the header for the offset of the CISCO_AC_TIMESTAMP
        // setting variable.
        
        // Inefficient, could optimize byte[] to byte by byte search
        // or convert the whole thing anyway.
        // However, first 1000 bytes should be plenty enough.             
        
        String strStart = new String( m_bFileBuf, 0, Math.min( 1000, m_bFileBuf.length ) );
        // Same scan as for the size marker. Example: the 19-character marker at index 40 gives 59,
        // where the "0x" of the value starts.
        int iOffsetTimestamp = 0;
        iOffsetTimestamp = strStart.indexOf( m_strTimestampVariable );
        if( -1 == iOffsetTimestamp )
            throw new CodeSignException( "Not a signable Bash file" );
        this.toDebugLog( "SignFile::GetTimestamp_BASHOffset iOffsetTimestamp = " + 
                iOffsetTimestamp );
        this.toDebugLog( "SignFile::GetTimestamp_BASHOffset m_strTimestampVariable.length() = " + 
    	        m_strTimestampVariable.length() );
        iOffsetTimestamp = iOffsetTimestamp + m_strTimestampVariable.length();
        this.toDebugLog( "SignFile::GetTimestamp_BASHOffset iOffsetTimestamp = " + 
                iOffsetTimestamp );
        return iOffsetTimestamp;
    }
    
    private int GetBashBinaryLength() 
    throws CodeSignException
    {
        int iBaseSize = 0;
        int iOffsetBashSize = 0;
        try
        {
            iOffsetBashSize = GetBashBinarySizeOffset();
        }
        catch( CodeSignException e )
        {
            throw e;
        }
        
        String strStart = new String( m_bFileBuf, 0, Math.min( 1000, m_bFileBuf.length ) );
        // Takes the 10 characters after the marker, such as "0x00001a2c", which Integer.decode
        // turns into 6700. Malformed text makes decode throw NumberFormatException, which is not a
        // CodeSignException.
        String strBaseSize = strStart.substring( iOffsetBashSize, iOffsetBashSize + m_strBashSizeVariableDefault.length() );
        this.toDebugLog( "SignFile::GetBashBinaryLength strBaseSize = " + strBaseSize );
        iBaseSize = Integer.decode( strBaseSize );
        this.toDebugLog( "SignFile::GetBashBinaryLength iBaseSize = " + iBaseSize );
        // A zero value means no length has been recorded yet, so the whole file counts as the
        // binary and the file opens unsigned.
        if( 0 == iBaseSize )
        	return m_bFileBuf.length;
        return( iBaseSize );
    }
    
    private void SetBashBinaryLength( int iBinaryLen )
    throws CodeSignException
    {
        // Left-pads to 8 hex digits to fit the 10-character field. Example: 6700 becomes "1a2c",
        // the loop adds 10 - 2 - 4 = 4 zeros, and the result is "0x00001a2c".
        String strIntHex = Integer.toHexString( iBinaryLen );
        String strBase = "0x";
        for( int i = 0; i < m_strBashSizeVariableDefault.length()-2-strIntHex.length(); i++ )
        	strBase = strBase + "0";
        String strBinaryLenHex = strBase + strIntHex;
        byte[] bBinaryLenHex = strBinaryLenHex.getBytes();
        
        try
        {
            // The offset is found in m_bFileBuf but is written into m_bBinaryBuf, which shares the
            // same leading bytes.
            int iOffsetBashSize = GetBashBinarySizeOffset();
        
            // Length of m_bBinaryBuf does not contain the BASH_BASE_SIZE=0x00000000 length so
            // there should be plenty of room.
        
            System.arraycopy( bBinaryLenHex, 0, m_bBinaryBuf, iOffsetBashSize, bBinaryLenHex.length );
        }
        catch( CodeSignException e )
        {
            throw e;
        }
    }
    

    private int getElfBinaryLength() throws CodeSignException
    {
        int iLength = 0;
        Elf32_Ehdr elf32Hdr = new Elf32_Ehdr( m_bFileBuf );
        if( elf32Hdr.IsElfFile() )
        {
        	iLength = elf32Hdr.GetElfBinaryLength();
        	return iLength;
        }
        else
        {
            throw new CodeSignException( "Unable to retrieve length of non-Elf file" );
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //  Timestamp Methods
    //      - SetTimestamp 
    //      - GetTimestamp
    //////////////////////////////////////////////////////////////////////////////

    
    //////////////////////////////////////////////////////////////////////////////
    //							SetTimestamp Methods
    public void SetTimestamp( long timestamp ) throws CodeSignException, Exception 
    {
        // Tests ELF before bash, the reverse of GetBinary's order. A file that is neither is left
        // unchanged and raises no error.
        Elf32_Ehdr elf32Hdr = new Elf32_Ehdr( m_bFileBuf );

        if (elf32Hdr.IsElfFile()) {
        	SetTimestamp_ELF( timestamp );
        } else if (IsBashFile()) {
        	SetTimestamp_BASH( timestamp );
        }
    }

  	//////////////////////////////////////////////////////////////////////////////
    //							GetTimestamp Methods
    public long GetTimestamp() throws CodeSignException
    {
        long timestamp = 0;
        
        // A file that is neither ELF nor bash reports a timestamp of 0.
        Elf32_Ehdr elf32Hdr = new Elf32_Ehdr( m_bFileBuf );

        if (elf32Hdr.IsElfFile()) {
            timestamp = GetTimestamp_ELF();
        } else if (IsBashFile()) {
        	timestamp = GetTimestamp_BASH();
        }
        
        return timestamp;
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////////////
    //						Implementation of Timestamp Methods
    
    private long GetTimestamp_ELF()
    { 
        // Reads from m_bBinaryBuf, so a SetTimestamp made since Open is visible here before any
        // Write.
        ElfFile_Timestamp  eft = new ElfFile_Timestamp( m_bBinaryBuf );
    		
        long timestamp = eft.get();
        
        return (timestamp);
    }

    private long GetTimestamp_BASH()  
    throws CodeSignException
    {
        long timestamp = 0L;
        
        int iOffsetTimestamp = 0;
        iOffsetTimestamp = GetTimestamp_BASHOffset();
        if (iOffsetTimestamp==0)
            return 0;
        String strStart = new String( m_bBinaryBuf, 0, Math.min( 1000, m_bBinaryBuf.length ) );
        // Skips the "0x" and takes the 16 digits after it. Example: "0x000000005f5e1000" parses to
        // 1600000000. Text that is not hex, or a value with the top bit set such as sixteen f's,
        // makes parseLong throw, and 0 is returned.
        String strTimestamp = strStart.substring( iOffsetTimestamp + "0x".length(), iOffsetTimestamp + m_strTimestampVariableDefault.length() );
        this.toDebugLog( "SignFile::GetTimestamp_BASH strTimestamp = " + strTimestamp );
        try {
        	timestamp = Long.parseLong( strTimestamp, 16 ); //hex
        } catch (Exception ex) {
        	return 0L;
        }
        this.toDebugLog( "SignFile::GetTimestamp_BASH timestamp = " + timestamp );
        return( timestamp );
    }

	private void SetTimestamp_ELF( long uTimestamp )
	throws CodeSignException
    {
    	// The wrapper shares m_bBinaryBuf, so the 8 bytes are written straight into the binary
    	// held by SignFile.
    	new ElfFile_Timestamp( m_bBinaryBuf ).set( uTimestamp );
    }

    private void SetTimestamp_BASH( long timestamp )
    throws CodeSignException
    {
    	// Left-pads to 16 hex digits. Example: 1600000000 becomes "5f5e1000" plus 8 leading zeros,
    	// giving "0x000000005f5e1000". A negative value already prints as 16 digits.
    	String strIntHex = Long.toHexString( timestamp );
        String strBase = "0x";
        final  int TIMESTAMP_SH_VALUE_LENGTH = 16;

        for( int i = 0; i < TIMESTAMP_SH_VALUE_LENGTH-strIntHex.length(); i++ )
        	strBase = strBase + "0";
        String strTimestampHex = strBase + strIntHex;
        byte[] bTimestampHex = strTimestampHex.getBytes();
        
        try
        {
            int iOffsetTimestamp = GetTimestamp_BASHOffset();
        
            System.arraycopy( bTimestampHex, 0, m_bBinaryBuf, iOffsetTimestamp, bTimestampHex.length );
            // Records the current binary length in BASH_BASE_SIZE, so that a later Open of the
            // written file finds where the binary ends and the TLV begins.
            SetBashBinaryLength( m_bBinaryBuf.length );
        }
        catch( CodeSignException e )
        {
            throw e;
        }
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    //			Implementation of ElfFile_Timestamp
    class ElfFile_Timestamp 
    {
    	/**
    	 * Section name that moveTo looks for, stored with the trailing 0 byte that ends names in
    	 * the ELF section-name string table.
    	 */
    	private final byte[] TIMESTAMP_SECTION = {95,95,116,105,109,101,115,116,97,109,112,0}; // __timestamp
        private byte[] _data;

        public byte[] getData() {
            return _data;
        }
        public void setData( byte[] in ) {
            _data = in;
        }
        /**
         * The array is kept by reference rather than copied, so set() writes into the caller's
         * buffer.
         */
        public ElfFile_Timestamp( byte[] inData )
        {
            init();
            setData( inData );
        }
        public long get() 
        {
        	long timestamp;
        	
            //locate the timestamp
            int timestampOffset = moveTo( TIMESTAMP_SECTION );
    		// moveTo returns -1 when there is no __timestamp section, which reads as a timestamp of
    		// 0. Else the 8 bytes at the section's data offset are read as little-endian.
    		if( -1 == timestampOffset )
    			return 0L;
    		// The 8 bytes at the section's data offset are read as a little-endian long. The wrap
    		// does not copy, so the value read always matches the current buffer.
    		ByteBuffer bb = ByteBuffer.wrap( getData(), timestampOffset, Long.SIZE/Byte.SIZE );
    		bb.order(ByteOrder.LITTLE_ENDIAN);
    		timestamp = bb.getLong();
    		
    		return timestamp;
        }
        public void set( long in ) 
        { 
            //locate the timestamp
            int timestampOffset = moveTo(TIMESTAMP_SECTION);
    		// Overwrites the first 8 bytes of the section data in place, in little-endian order.
    		ByteBuffer bb = ByteBuffer.wrap( getData(), timestampOffset, Long.SIZE/Byte.SIZE );
    		bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.putLong( in ); 
        }
        private void init() 
        {
            setData( null );
        }
        // Returns the data offset of the named section, or -1 if it is not present
        private int moveTo( byte[] inSectionName )
        {
        	int sectionDataOffset = -1;
        	

        	// Walks the section headers, which start at e_shoff and are Elf32_Shdr.SIZEOF bytes
        	// each. Section index 2 therefore sits at e_shoff + 2 * SIZEOF.
        	Elf32_Ehdr oHdr = new Elf32_Ehdr( getData() );
            int iFirstSectionHeader = oHdr.get_e_shoff();
            int iNumSections = oHdr.get_e_shnum();
            
            int iSectionNameTable = 0;
            int iSectionNameIndex = 0;
            int iSectNum = 0;
            boolean found = false;
            int iSectionHeaderOffset = 0;

            // The section-name table index is taken from e_shstrndx. For SHN_XINDEX, the sh_link of
            // the first section header is used to locate it instead.
            if( Elf32_Ehdr.SHN_XINDEX == oHdr.get_e_shstrndx() )
            {
            	Elf32_Shdr oFSH = new Elf32_Shdr(getData(), iFirstSectionHeader );
                Elf32_Shdr oSectionNameSctHdr = new Elf32_Shdr(getData(), iFirstSectionHeader + oFSH.get_sh_link()*Elf32_Shdr.SIZEOF);
                iSectionNameTable = oSectionNameSctHdr.get_sh_offset();
            } else
            {
        		// The header at index e_shstrndx describes the name string table, and its
        		// sh_offset is the base that each sh_name is added to.
        		Elf32_Shdr oSectionNameSctHdr = new Elf32_Shdr( getData(), iFirstSectionHeader + oHdr.get_e_shstrndx() * Elf32_Shdr.SIZEOF );
        	    iSectionNameTable = oSectionNameSctHdr.get_sh_offset();
            }

            iSectionHeaderOffset = iFirstSectionHeader;
            // Stops at the first header whose name matches and returns that section's sh_offset.
            // If all e_shnum headers are checked without a match, -1 is returned.
            while( !found && iSectNum < iNumSections )
            {
            	Elf32_Shdr tSctHdr = new Elf32_Shdr( getData(), iSectionHeaderOffset );
                // sh_name is an index into the name table. Example: a table at 0x3000 with sh_name
                // 0x1b gives a name at 0x301b.
                iSectionNameIndex = iSectionNameTable + tSctHdr.get_sh_name();
                if( EqualByteStrings( inSectionName, getData(), iSectionNameIndex ) )
                {
                    found = true;
                    sectionDataOffset = tSctHdr.get_sh_offset();
                } else {
                	iSectNum++;
                	iSectionHeaderOffset += Elf32_Shdr.SIZEOF;
                }

            }

			return( sectionDataOffset );
        }
        /**
         * Matches only when inSA's bytes up to its 0 terminator, which must be its last byte,
         * equal inSB's bytes from the offset, and inSB also ends with a 0 there.
         */
        private boolean EqualByteStrings( byte[] inSA, byte[] inSB, int inSBOffset )
        {
            boolean    match = true;
            int        saIndex = 0;
            int        sbIndex = 0;

            while( match && (inSA[saIndex] != 0) && (inSB[inSBOffset+sbIndex] != 0) && (saIndex < inSA.length) && ((inSBOffset+sbIndex) < inSB.length))
            {
            	match = (inSA[saIndex] == inSB[inSBOffset+sbIndex]);
            	if (match)
            	{
            		saIndex++;
            		sbIndex++;
            	}
            }
            // The length and terminator checks reject prefixes. "__timestamps" fails because inSB
            // has 's' where the 0 should be. "__time" fails because the loop stops at inSB's 0
            // with saIndex at 6, not 11.
            return ( (match) && (saIndex == inSA.length-1) && (saIndex == sbIndex) && (inSBOffset+sbIndex < inSB.length) && (inSB[inSBOffset+sbIndex] == 0) );
        }
    }

}
