/*
 * Declares the calls that the tests and examples make on SignFile: opening a file by name, reading
 * its binary and its code-sign Tlv, replacing the Tlv from raw bytes or from a CodeSignTlv,
 * writing the parts to another file, and setting or reading the embedded timestamp.
 */
package GalveLio;

import java.io.FileNotFoundException;

//////////////////////////////////////////////////////////////////
// ISignFile - a file with a code-sign Tlv attached after its binary
//////////////////////////////////////////////////////////////////
public interface ISignFile
{
    public void Open(String strFileName)
    throws FileNotFoundException, CodeSignException;

    public byte[] GetBinary()
    throws CodeSignException;

    public CodeSignTlv GetTlv()
    throws NullPointerException, CodeSignException;

    public boolean SetTlv(byte[] bBuf)
    throws IllegalArgumentException;

    public boolean SetTlv(CodeSignTlv csTlv)
    throws IllegalArgumentException;

    public void Write(String strFileName)
    throws Exception;

    public void SetTimestamp(long lTimestamp)
    throws CodeSignException, Exception;

    public long GetTimestamp()
    throws CodeSignException;
}
