package GalveLio;

//////////////////////////////////////////////////////////////////
// CodeSignException - a signable file could not be read, split or
// written
//////////////////////////////////////////////////////////////////
public class CodeSignException extends Exception
{
    public CodeSignException(String strMessage)
    {
        super(strMessage);
    }
}
