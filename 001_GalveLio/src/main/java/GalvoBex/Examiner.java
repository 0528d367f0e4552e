package GalvoBex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import GalveLio.CodeSignTlv;
import GalveLio.SignFile;

/**
 * Verifies the downloaded CSD stub, and on Windows finds and runs the cached one.
 * 
 * Where GalvoBex_2.getExaminer loaded the CSDJavaInstaller library (Windows, Intel Mac) the
 * native methods are that library's; it is not built here. Elsewhere the check is Java: the stub
 * must be a signed bash or ELF file whose code-sign TLV holds a certificate from the trust store
 * and a SHA256withRSA signature of the binary made with its key.
 */
public class Examiner {

	/**
	 * Checks the signature of a downloaded file.
	 * @param path the file to check.
	 * @return true if it is signed by a trusted signer.
	 */
	public boolean verifyFile( String path ){
		if( GalvoBex_2.OsIsWindows == true || GalvoBex_2.OsIsIntelMac == true ){
			return verifyFileNative( path );
		}
		try{
			SignFile signFile = new SignFile();
			signFile.Open( path );
			CodeSignTlv tlv = signFile.GetTlv();
			byte[] certBytes = tlv.GetValue( CodeSignTlv.TYPE_CERTIFICATE );
			byte[] signatureBytes = tlv.GetValue( CodeSignTlv.TYPE_SIGNATURE );
			if( certBytes == null || signatureBytes == null ){
				GalvoBex_2.log( "Signature structure lacks the certificate or the signature" );
				return false;
			}
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance( "X.509" )
					.generateCertificate( new ByteArrayInputStream( certBytes ) );
			Signature signature = Signature.getInstance( "SHA256withRSA" );
			signature.initVerify( cert.getPublicKey() );
			signature.update( signFile.GetBinary() );
			if( signature.verify( signatureBytes ) == false ){
				GalvoBex_2.log( "Signature does not match " + path );
				return false;
			}
			if( loadTrustStore().getCertificateAlias( cert ) == null ){
				GalvoBex_2.log( "Signer is not trusted: " + cert.getSubjectX500Principal() );
				return false;
			}
			return true;
		}catch( Exception e ){
			GalvoBex_2.log( "Exception while verifying " + path + ": " + e.getMessage() );
			return false;
		}
	}

	/* The keystore named by javax.net.ssl.trustStore, else the Java runtime's cacerts. */
	private KeyStore loadTrustStore() throws Exception {
		String path = System.getProperty( "javax.net.ssl.trustStore" );
		String password = System.getProperty( "javax.net.ssl.trustStorePassword" );
		if( path == null ){
			path = System.getProperty( "java.home" ) + File.separator + "lib" + File.separator
					+ "security" + File.separator + "cacerts";
		}
		KeyStore store = KeyStore.getInstance( KeyStore.getDefaultType() );
		FileInputStream in = new FileInputStream( path );
		try{
			store.load( in, password == null ? null : password.toCharArray() );
		}finally{
			in.close();
		}
		return store;
	}

	private native boolean verifyFileNative( String path );

	/* Path of the cached CSD stub. */
	public native String getCachedInstPath();

	/* True if the stub at path is of the given version. */
	public native boolean instUpToDate( String path, String version );

	/* Launches the stub at path with the given arguments. */
	public native boolean exec( String path, String args );
}
