package GalveLio;

//////////////////////////////////////////////////////////////////
// LogInterface - the caller's logger that SignFile and CodeSignTlv
// write to
//////////////////////////////////////////////////////////////////
public interface LogInterface
{
    public void log(String strLog);

    public void debuglog(String strLog);
}
