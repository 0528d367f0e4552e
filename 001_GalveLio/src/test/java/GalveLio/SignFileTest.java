/*
 * Runs the shared SignFileTests with this module's bash timestamp variable, and adds one test of
 * CodeSignTlv.GetValue.
 */
package GalveLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class SignFileTest extends SignFileTests
{
    protected String TimestampVariable()
    {
        return "TIMESTAMP=";
    }

    @Test
    public void TlvGetValueFindsFirstRecordOfTypeUntilOneRunsPastTheEnd()
    {
        byte[] bCert = SignTestFiles.Tlv(1, "certificate");
        byte[] bBuf = ByteBuffer.allocate(bCert.length * 2 + 11).put(bCert).put(SignTestFiles.Tlv(2, "sig")).put(bCert).array();
        CodeSignTlv csTlv = new CodeSignTlv(null);
        csTlv.SetCodeSignTlv(bBuf);
        assertArrayEquals("sig".getBytes(), csTlv.GetValue(2));
        assertArrayEquals("certificate".getBytes(), csTlv.GetValue(1));
        assertNull(csTlv.GetValue(3));
        // Keeping the first record plus 10 bytes leaves the sig header whole but only 2 of its 3
        // value bytes, so GetValue returns null instead of a short value.
        csTlv.SetCodeSignTlv(Arrays.copyOf(bBuf, bCert.length + 10));
        assertNull(csTlv.GetValue(2));
    }
}
