package GalveLio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

//////////////////////////////////////////////////////////////////
// BinaryFile - reads and writes a whole file as bytes
//////////////////////////////////////////////////////////////////
public class BinaryFile
{
    //////////////////////////////////////////////////////////////////
    // Read - returns all the bytes of a file
    //
    // [in] strFileName - filename to read
    //////////////////////////////////////////////////////////////////
    public static byte[] Read(String strFileName)
    throws FileNotFoundException, CodeSignException
    {
        File file = new File(strFileName);
        if (!file.isFile())
            throw new FileNotFoundException(strFileName);
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException ex)
        {
            throw new CodeSignException("Unable to read " + strFileName + ": " + ex.getMessage());
        }
    }

    //////////////////////////////////////////////////////////////////
    // Write - writes the bytes to a file, replacing its contents
    //
    // [in] strFileName - filename to write
    // [in] bBuf - bytes to write
    //////////////////////////////////////////////////////////////////
    public static void Write(String strFileName, byte[] bBuf)
    throws IOException
    {
        Files.write(new File(strFileName).toPath(), bBuf);
    }
}
