package GalveLio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//////////////////////////////////////////////////////////////////
// SignTestFiles - builds the signable files that the SignFile tests
// of both GalveLio modules open
//////////////////////////////////////////////////////////////////
public class SignTestFiles
{
    //////////////////////////////////////////////////////////////////
    // Tlv - one record: type, length, value
    //////////////////////////////////////////////////////////////////
    public static byte[] Tlv(int iType, String strValue)
    {
        byte[] bValue = strValue.getBytes();
        return ByteBuffer.allocate(8 + bValue.length).putInt(iType).putInt(bValue.length).put(bValue).array();
    }

    //////////////////////////////////////////////////////////////////
    // Bash - a script of over 1000 bytes followed by bTlv; BASH_BASE_SIZE
    // holds its length, or 0x00000000 when no Tlv follows
    //////////////////////////////////////////////////////////////////
    public static byte[] Bash(String strTimestampVariable, long lTimestamp, byte[] bTlv)
    {
        String strScript = "#!/bin/sh\nBASH_BASE_SIZE=0x00000000\n" + strTimestampVariable + String.format("0x%016x", lTimestamp) + "\n";
        while (strScript.length() < 1100)
            strScript += "# test script\n";
        strScript += "exit 0\n";
        if (bTlv.length > 0)
            strScript = strScript.replace("BASH_BASE_SIZE=0x00000000", String.format("BASH_BASE_SIZE=0x%08x", strScript.length()));
        return ByteBuffer.allocate(strScript.length() + bTlv.length).put(strScript.getBytes()).put(bTlv).array();
    }

    //////////////////////////////////////////////////////////////////
    // Elf - a 32-bit i386 ELF file: header, section name table, 8 bytes
    // of data for each named section, then the section headers (null,
    // the name table, one for each named section), followed by bTlv
    //////////////////////////////////////////////////////////////////
    public static byte[] Elf(String[] strSections, long[] lValues, byte[] bTlv)
    {
        String strNames = "\0.shstrtab\0";
        for (String strSection : strSections)
            strNames += strSection + "\0";
        int iData = 52 + strNames.length();
        int iShoff = iData + 8 * strSections.length;
        int iShnum = strSections.length + 2;
        ByteBuffer buf = ByteBuffer.allocate(iShoff + iShnum * Elf32_Shdr.SIZEOF + bTlv.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.put(new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        buf.putShort((short)2).putShort((short)3).putInt(1).putInt(0).putInt(0).putInt(iShoff).putInt(0);
        buf.putShort((short)52).putShort((short)0).putShort((short)0);
        buf.putShort((short)Elf32_Shdr.SIZEOF).putShort((short)iShnum).putShort((short)1);
        buf.put(strNames.getBytes());
        for (long lValue : lValues)
            buf.putLong(lValue);
        buf.position(iShoff + Elf32_Shdr.SIZEOF);
        PutShdr(buf, 1, 3, 52, strNames.length());
        int iName = ".shstrtab".length() + 2;
        for (int i = 0; i < strSections.length; i++)
        {
            PutShdr(buf, iName, 1, iData + 8 * i, 8);
            iName += strSections[i].length() + 1;
        }
        buf.put(bTlv);
        return buf.array();
    }

    private static void PutShdr(ByteBuffer buf, int iName, int iType, int iOffset, int iSize)
    {
        buf.putInt(iName).putInt(iType).putInt(0).putInt(0).putInt(iOffset).putInt(iSize).putInt(0).putInt(0).putInt(1).putInt(0);
    }
}
