package GalvoBex;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import GalveLio.SignFile;

/* start2() against a headend on 127.0.0.1 that serves the stub stand-in of stubs/. */
public class GalvoBex_2Test {
	private static final String STUB = "../stubs/headend/hostscan/linux_x64/cstub";

	private HttpServer headend;
	private byte[] served;
	private Map<String, String> parameters = new HashMap<String, String>();

	@Before
	public void startHeadend() throws Exception {
		served = Files.readAllBytes( new File( STUB ).toPath() );
		headend = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		headend.createContext( "/hostscan/linux_x64/cstub", exchange -> {
			exchange.sendResponseHeaders( 200, served.length );
			OutputStream out = exchange.getResponseBody();
			out.write( served );
			out.close();
		} );
		headend.start();
		System.setProperty( "javax.net.ssl.trustStore", "../stubs/truststore.p12" );
		System.setProperty( "javax.net.ssl.trustStorePassword", "stubpass" );
		GalvoBex_2.OsIsWindows = false;
		GalvoBex_2.OsIsLinux = true;
		GalvoBex_2.OsIsLinuxI386 = false;
		GalvoBex_2.OsIsLinuxX64 = true;
		GalvoBex_2.OsIsPpcMac = false;
		GalvoBex_2.OsIsIntelMac = false;
		parameters.put( "url", "http://127.0.0.1:" + headend.getAddress().getPort() + "/applet/index.html" );
		parameters.put( "ticket", "T" );
		parameters.put( "stub", "S" );
		parameters.put( "group", "G" );
		parameters.put( "certhash", "H" );
		parameters.put( "version", "" );
	}

	@After
	public void stopHeadend() {
		headend.stop( 0 );
	}

	private void runApplet( int expectedStatus, int expectedErrorcode ) {
		GalvoBex_2 applet = new GalvoBex_2();
		applet.setStub( new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter( String name ) { return parameters.get( name ); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize( int width, int height ) { }
		} );
		GalvoBex_2.errorcode = 0;
		applet.start2();
		assertEquals( expectedStatus, GalvoBex_2.status );
		assertEquals( expectedErrorcode, GalvoBex_2.errorcode );
	}

	@Test
	public void signedStubRuns() {
		runApplet( 3, 0 );
	}

	@Test
	public void optionalParametersMayBeLeftOut() {
		parameters.remove( "group" );
		parameters.remove( "certhash" );
		parameters.remove( "version" );
		runApplet( 3, 0 );
	}

	@Test( timeout = 20000 )
	public void stubThatPrintsMoreThanAPipeHoldsEnds() {
		parameters.put( "ticket", new String( new char[100000] ).replace( '\0', 'T' ) );
		runApplet( 3, 0 );
	}

	@Test
	public void changedOrUnsignedStubIsNotRun() throws Exception {
		served[200] ^= 1;
		runApplet( -1, -41 );

		SignFile signFile = new SignFile();
		signFile.Open( STUB );
		served = signFile.GetBinary();
		runApplet( -1, -41 );
	}

	@Test
	public void signerOutsideTrustStoreIsNotTrusted() {
		System.clearProperty( "javax.net.ssl.trustStore" );
		System.clearProperty( "javax.net.ssl.trustStorePassword" );
		runApplet( -1, -41 );
	}

	@Test
	public void stubExitCodeWithoutTicketIsReported() {
		parameters.put( "ticket", "" );
		runApplet( -1, 4 );
	}

	@Test
	public void unknownPlatformDownloadsNothing() {
		GalvoBex_2.OsIsLinux = false;
		GalvoBex_2.OsIsLinuxX64 = false;
		runApplet( -1, -46 );
	}
}
