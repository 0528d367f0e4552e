package GalveLio;

// 002_GalveLio's own SignFile, first on the class path, reads the timestamp variable below.
public class SignFileTest extends SignFileTests
{
    protected String TimestampVariable()
    {
        return "CISCO_AC_TIMESTAMP=";
    }
}
