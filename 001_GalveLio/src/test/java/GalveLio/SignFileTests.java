package GalveLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//////////////////////////////////////////////////////////////////
// SignFileTests - the tests of a GalveLio module's own SignFile; each
// module names the timestamp variable that its SignFile reads
//////////////////////////////////////////////////////////////////
public abstract class SignFileTests
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    protected abstract String TimestampVariable();

    private final byte[] m_bTlv = SignTestFiles.Tlv(1, "certificate");

    private byte[] Bash(byte[] bTlv)
    {
        return SignTestFiles.Bash(TimestampVariable(), 1600000000L, bTlv);
    }

    private byte[] Elf(byte[] bTlv)
    {
        return SignTestFiles.Elf(new String[] { "__timestamp" }, new long[] { 1700000000L }, bTlv);
    }

    private String WriteFile(byte[] bBuf) throws Exception
    {
        File file = m_folder.newFile();
        Files.write(file.toPath(), bBuf);
        return file.getPath();
    }

    private SignFile OpenFile(byte[] bBuf) throws Exception
    {
        SignFile signFile = new SignFile();
        signFile.Open(WriteFile(bBuf));
        return signFile;
    }

    @Test
    public void SplitsSignedBashAndElfFilesAndReadsTimestamp() throws Exception
    {
        byte[][] bFiles = { Bash(m_bTlv), Elf(m_bTlv) };
        long[] lTimestamps = { 1600000000L, 1700000000L };
        for (int i = 0; i < bFiles.length; i++)
        {
            SignFile signFile = OpenFile(bFiles[i]);
            assertArrayEquals(Arrays.copyOf(bFiles[i], bFiles[i].length - m_bTlv.length), signFile.GetBinary());
            assertArrayEquals(m_bTlv, signFile.GetTlv().GetCodeSignTlv());
            assertEquals(lTimestamps[i], signFile.GetTimestamp());
        }
    }

    @Test
    public void SignsUnsignedFilesWithTimestampAndTlv() throws Exception
    {
        byte[][] bFiles = { Bash(new byte[0]), Elf(new byte[0]) };
        for (byte[] bFile : bFiles)
        {
            SignFile signFile = OpenFile(bFile);
            signFile.SetTimestamp(0x1234567890L);
            signFile.SetTlv(m_bTlv);
            String strOut = m_folder.newFile().getPath();
            signFile.Write(strOut);

            SignFile signFileOut = new SignFile();
            signFileOut.Open(strOut);
            assertEquals(0x1234567890L, signFileOut.GetTimestamp());
            assertEquals(bFile.length, signFileOut.GetBinary().length);
            assertArrayEquals(m_bTlv, signFileOut.GetTlv().GetCodeSignTlv());
        }
    }

    @Test
    public void RejectsFileThatIsNeitherBashNorElf() throws Exception
    {
        try
        {
            OpenFile(new String(new char[100]).replace('\0', 'x').getBytes());
            fail("a text file opens");
        }
        catch (CodeSignException ex)
        {
            assertEquals("Only support signable bash or binary files", ex.getMessage());
        }
    }

    @Test
    public void ReadsTimestampSectionByWholeName() throws Exception
    {
        byte[] bElf = SignTestFiles.Elf(new String[] { "__timestampX", "__timestamp" }, new long[] { 111L, 222L }, m_bTlv);
        assertEquals(222L, OpenFile(bElf).GetTimestamp());
    }
}
