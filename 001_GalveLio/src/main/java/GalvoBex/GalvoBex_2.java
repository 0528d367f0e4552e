package GalvoBex;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Objects;
import java.util.Random;
import java.util.Vector;

/**
 * Applet that downloads, verifies and spawns the CSD Stub.
 * 
 * The public status fields provide JavaScript a way to get the status of the CSD Stub execution and 
 * the reason of failure when needed.
 *  0 = Initial value
 *  1 = Started
 *  2 = Stub In progress
 *  3 = Stub Success
 * -1 = Stub Failure
 * 
 * 	Error codes:
 *    0 = Unknown
 *  -40 = Error loading CSDJavaInstaller library
 *  -41 = Downloaded CSD Stub not verified
 *  -42 = Native launching of the stub failed
 *  -45 = Giving executable permissions to the stub failed
 *  -46 = Unknown platform, download cannot be performed */

public class GalvoBex_2 extends Applet 
{    	
	// Status : Failure value. 
	private static int STATUS_STUB_FAILURE = -1;
	
	// Status : Initial value. 
	private static int STATUS_INITIAL_VALUE = 0;
	
	// Status : Invoked. 
	private static int STATUS_STARTED = 1;
	
	// Status : Stub spawned with no errors noted, still running. 
	private static int STATUS_STUB_IN_PROGRESS = 2;
	
	// Status : Stub terminated with no errors noted. 
	private static int STATUS_STUB_SUCCESS = 3;
	
	// Exit code of the CSD Stub that is reported as an unknown error.
	private static int STUB_EXIT_CODE_MAX = 65535;
	
	// Reserved Error code to indicate unknown error.
	private static int STUB_ERROR_UNKNOWN = 0;
	
	// Reserved Error code to indicate failure to load CSDJavaInstaller library.
	private static int STUB_ERROR_DLL_LOAD_FAILED = -40;
	
	// Reserved Error code to indicate verification of downloaded stub failed.
	private static int STUB_ERROR_VERIFICATION_FAILED = -41;
	
	// Reserved Error code to indicate native launching of the stub failed.
	private static int STUB_NATIVE_LAUNCH_FAILED = -42;
	
	// Reserved Error code to indicate a begin thread failure.
	private static int STUB_ERROR_BEGIN_THREAD_FAILED = -43;
	
	// Reserved Error code to indicate creation of process failed
	private static int STUB_ERROR_CREATE_PROCESS_FAILED = -44;
	
	// Reserved Error code to indicate chmod call failed
	private static int STUB_CHANGE_PERMISSION_FAILED = -45;
	
	// Reserved Error code to indicate Unknown OS, download cannot be performed.
	private static int STUB_UNKNOWN_PLATFORM = -46;

	// Status initialized to no value yet. 
	public static volatile int status = STATUS_INITIAL_VALUE;
			
	// Stub error code initialized to unknown error. 
	public static volatile int errorcode = STUB_ERROR_UNKNOWN;

	// URL passed in from the applet tags
	public String url = "";
	
	// Ticket passed in for download
	public String ticket = "";
	
	// Stub passed in for download
	public String stub = "";
	
	// Group name passed in for download
	public String group = "";
	
	// Certificate Hash passed in for download
	public String certhash = "";
	
	// Language file selected in for download
	public String langsel = "";
	
	// Version label for the instUpToDate method for download
	public String version = "";
	
	// Thread started by start(). 
	private Thread thread;
	
	// True if running OS is Windows. 
	public static boolean OsIsWindows = (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1);	
		
	// True if running OS is Linux.
	public static boolean OsIsLinux = (System.getProperty("os.name").toLowerCase().indexOf("linux") != -1);
		
	// True if running OS is Linux intel.
	public static boolean OsIsLinuxI386 = (OsIsLinux == true && System.getProperty("os.arch").toLowerCase().indexOf("i386") != -1);	
		
	// True if running OS is Linux 64 bit.
	public static boolean OsIsLinuxX64 = (OsIsLinux == true && System.getProperty("os.arch").toLowerCase().indexOf("amd64") != -1);	
		
	// True if running OS is Mac PPC
	public static boolean OsIsPpcMac = (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1)
										&& (System.getProperty("os.arch").toLowerCase().indexOf("ppc") != -1);
	
	// True if running OS is Mac Intel.
	public static boolean OsIsIntelMac = (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1)
										&& ((System.getProperty("os.arch").toLowerCase().indexOf("x86_64") != -1)
												|| (System.getProperty("os.arch").toLowerCase().indexOf("i386") != -1));
	
	// Temporary folder that is to be deleted
	private File tempFolder;
	
	// File separator of the running system
	private String fileSep = System.getProperty("file.separator");
	
	/**
	 * Utility method to log a message. Adds a time stamp. 
	 * @param msg message to log.
	 */ 
	public static void log(String msg){
		System.out.println(new Date().toString() + " " + msg);
	}
	
	// Hook to log debug level messages. 
	protected void debugLog(String msg){
    }
	
	/**
	 * Utility method to set stub status.
	 * @param statusval - status code.
	 */
	protected void setStatus( int statusval)
	{
		debugLog("status update : " + status + " -> " + statusval );
		status = statusval ;
	}
	
	/**
	 * Utility method to set stub error code.
	 * @param errcode - error code to set.
	 */
	protected void setErrorCode( int errcode )
	{
		debugLog("errorcode update : " + errorcode + " -> " + errcode );
		errorcode = errcode ;
	}
	
	/**
	 * Utility method to write the contents of an InputStream to file.
	 * @param stream InputStream whose contents are to be written to file. 
	 * @param outputFile the file to hold the contents.
	 * @return the path of the new file.
	 */
	protected String createFileFromStream( InputStream stream, File outputFile )
	{
		String path = outputFile.getAbsolutePath();		
		try{
			try{
				outputFile.delete(); // delete any previous copy of file
			}catch( SecurityException se ){
				log( "Exception while trying to delete previous copy of file. continuing..." );
			}
			FileOutputStream fileOutStream = new FileOutputStream ( path );
			
			// copy embedded file to created file
			byte[] buffer = new byte[8192];
			int bytes_read;
			while ((bytes_read = stream.read(buffer, 0, 8192)) >= 0) {
				fileOutStream.write(buffer, 0, bytes_read);
		    }	
			stream.close();					
			fileOutStream.close();			
		}catch( IOException e ){
			log( "Exception while creating file" + path + ". continuing..." );
		}
		return path;
	}
	
	/* 
	 * Creates an instance of the Examiner class to be used for verifying platform version
	 * and whether files are properly signed. 
	 */
	public Examiner getExaminer(){
		if( OsIsWindows == true || OsIsIntelMac == true ){
			String filename = OsIsWindows == true ? "CSDJavaInstaller.dll" : "CSDJavaInstaller.dylib";
			InputStream in = getClass().getResourceAsStream( "/GalvoBex/" + filename );
	
			if( in == null ){
				log( "CSDJavaInstaller library not found" );
				return null ;
			}
			
			String temp_dir = System.getProperty("java.io.tmpdir");
			if( !temp_dir.endsWith( fileSep ) ){
				temp_dir = temp_dir.concat( fileSep );
			}

			String tmp_library_file = createFileFromStream( in , new File( ( temp_dir==null ? "":temp_dir ) + filename ) );
			
			try{
				System.load( tmp_library_file );
			}catch(UnsatisfiedLinkError ule){
				log( "Error when trying to load " + filename + ". continuing..." );	
				return null;
			}				
		}
		return new Examiner();
	}
	
	/**
	 * Utility method for the replace function. 
	 * @param input String to operate on.
	 * @param oldStr String to replace.
	 * @param newStr String to replace with.
	 * @return the new string.
	 */
	public String replaceex( String input, String oldStr, String newStr )
	{
		String result = input;
					
		int i = result.indexOf(oldStr,0);
		while (i != -1) {
			result = result.substring(0,i) + newStr + result.substring(i+oldStr.length());
			i = result.indexOf(oldStr,i);
		}
				
		return result;
	}
	
	/* 
	 * Creates a temporary folder with a random folder name */
	public String createTempFolder( String folderName ) {
		Random random;
		boolean exists = true;
		boolean worked = false;
		String tempname = "";
		int loopCounter = 0;
				
		do {
			random = new Random();
			tempname = Math.abs(random.nextInt()) + "";
			tempname = folderName == null ? "" : folderName + tempname + ".tmp";

			debugLog("Attempting to create : " + tempname);
			try {
				tempFolder = new File(tempname);
				exists = tempFolder.exists();
				if (!exists) {
					worked = tempFolder.mkdirs();
					debugLog("mkdirs() returned : " + worked);
				} else {
					debugLog("Already exists : " + tempname);
				}
			} catch (SecurityException e) {
				log("SecurityException: " + e.getMessage());
				e.printStackTrace();
				return "";
			} catch (Exception e) {
				log("Exception: " + e.getMessage());
				e.printStackTrace();
				return "";
			}

			loopCounter++;
			if (loopCounter > 16) {
				log("Too many retries attempting to create folder");
				return "";
			}
		} while (exists || !worked);

		return tempname;
	}
	
	public void deleteTempFolder( File folder ) {
		try {
			String[] t = folder.list();
			for (int m = 0; m < t.length; m++) {
				new File(folder, t[m]).delete();
			}
			folder.delete();
		} catch (SecurityException e) {
			log("Exception: " + e.getMessage());
			e.printStackTrace();
		} catch(NullPointerException e) {
			
		}
	}

	/**
	 * Utility method to download file from given URL.
	 * @param url URL to download file from. 
	 * @param tmpfilename name of local file to create.
	 * @return the path of the downloaded file.
	 */
	private String download( String url, String tmpfilename )
	{
		String path = "" ;	
		try{	
			
			String temp_dir = System.getProperty("java.io.tmpdir");
			if( !temp_dir.endsWith( fileSep ) ){
				temp_dir = temp_dir.concat( fileSep );
			}
			
			if( OsIsWindows == false ){
				temp_dir = createTempFolder( temp_dir );
			}
						
			File file = new File(( temp_dir==null ? "":temp_dir ) + tmpfilename );
			path = file.getAbsolutePath();
			file.delete();
			
			FileOutputStream out = new FileOutputStream ( path );
			
			if( url.substring( 0 , 5 ).compareTo( "file:" ) == 0 )
			{
				String tmpurl = "";
				
				tmpurl = url.substring( 5 );
				
				while( tmpurl.substring( 0 , 1 ).compareTo( "/" ) == 0 )
				{				
					tmpurl = tmpurl.substring( 1 );
				}
				url = ( "file:" + tmpurl ).replace('/','\\');
				
				url = replaceex( url , "%20" , " " );
			}							
						
			URL u = new URL( url );
			InputStream in = u.openStream();

			// copy downloaded content to created file
			byte[] buf = new byte[4096];
			int n;
			while ( (n=in.read(buf, 0, buf.length)) != -1 ) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			log( "Downloaded " + url + " to " + path );
									
		}catch( Exception ExpVar ){
			log( "Error while downloading file" + path + ". continuing..." );
		}
		return path;
	}
	
	/* Runs start2() on a new thread. */
	public void start(){		
		thread = new Thread(
			new Runnable(){ public void run(){ start2(); }	}
		);
		
		thread.start();
	}
	
	/* Downloads or reuses the CSD stub, verifies it and spawns it. */
	public void start2(){
		
		setStatus( STATUS_STARTED );
		
		// Populate class variables with values from applet tags.
		this.url = getParameter("url");
		// The others may be left out of the tags, which leaves them empty.
		ticket = Objects.toString(getParameter("ticket"), "");
		stub = Objects.toString(getParameter("stub"), "");
		group = Objects.toString(getParameter("group"), "");
		certhash = Objects.toString(getParameter("certhash"), "");
		version = Objects.toString(getParameter("version"), "");
		
		try{
			String downloadedInst = "";
			boolean doDownload = true;			
											
			Runtime rt = Runtime.getRuntime();
			String cmd = null; // command for MAC/Linux
			Examiner examiner = getExaminer();
			if( examiner == null ){	
				setStatus( STATUS_STUB_FAILURE );
				setErrorCode( STUB_ERROR_DLL_LOAD_FAILED );
				return;
			}
			
			try {
				if (OsIsWindows) {
					downloadedInst = examiner.getCachedInstPath();	
					log("Retrieved CSD stub path: " + downloadedInst);
					if (version.equals("") || examiner.instUpToDate(downloadedInst, version) == false) {
						log("CSD stub will be downloaded");
					} else {
						log("Cached CSD stub version: " + version + " matches version on headend");
						log("Skipping CSD stub download");
						doDownload = false;
					}
				}
			} catch (Exception e2) {
				log("Non-fatal exception when trying to check for a cached version. continuing...");					
			}
				
			if (doDownload == true) {
				if (OsIsWindows) {
					downloadedInst = 
							download(this.url.substring(0, this.url.lastIndexOf("/") ) + "/binaries/inst.exe",
									 "cstub.exe");

					if( examiner == null ){	
						log( "Error instantiating examiner" );
						setStatus( STATUS_STUB_FAILURE );
						setErrorCode( STUB_ERROR_DLL_LOAD_FAILED );
						return;
					}
					if( examiner.verifyFile( downloadedInst ) == false ){
						log( "untrusted download" );
						setStatus( STATUS_STUB_FAILURE );
						setErrorCode( STUB_ERROR_VERIFICATION_FAILED );
						return;
					}
					try {
						String cachedinstpath = examiner.getCachedInstPath();
						if (cachedinstpath.equals(downloadedInst) == false) {
							File outputfile = new File(cachedinstpath);
							String cachedinstfolder = outputfile.getParent();
							if (cachedinstfolder != null) {
								new File(cachedinstfolder).mkdirs();
							}
							FileInputStream fis = new FileInputStream(downloadedInst);
							createFileFromStream(fis, outputfile);
						}
					} catch (Exception e) {
						log("Non-fatal exception when trying to store a cached copy. continuing...");					
					}
				} else if (OsIsLinuxI386 == true) {										
					String baseUrl = this.url.substring( 0 , this.url.lastIndexOf("/") );
					downloadedInst = download( baseUrl.substring( 0 , baseUrl.lastIndexOf("/") ) + "/hostscan/linux_i386/cstub" , "/cstub" );						
				} else if (OsIsLinuxX64 == true) {
					String baseUrl = this.url.substring( 0 , this.url.lastIndexOf("/") );
					downloadedInst = download( baseUrl.substring( 0 , baseUrl.lastIndexOf("/") ) + "/hostscan/linux_x64/cstub" , "/cstub" );						
				} else if (OsIsPpcMac == true) {
					String baseUrl = this.url.substring( 0 , this.url.lastIndexOf("/") );
					downloadedInst = download( baseUrl.substring( 0 , baseUrl.lastIndexOf("/") ) + "/hostscan/darwin_ppc/cstub" , "/cstub" );						
				} else if (OsIsIntelMac == true) {
					String baseUrl = this.url.substring( 0 , this.url.lastIndexOf("/") );
					downloadedInst = download( baseUrl.substring( 0 , baseUrl.lastIndexOf("/") ) + "/hostscan/darwin_i386/cstub" , "/cstub" );
				} else{
					log( "Unknown platform. Cannot download stub launcher.");
					setStatus( STATUS_STUB_FAILURE );
					setErrorCode( STUB_UNKNOWN_PLATFORM );
					return;
				}
			}
			
			if( examiner.verifyFile( downloadedInst ) == false ){
				log( "untrusted download" );
				setStatus( STATUS_STUB_FAILURE );
				setErrorCode( STUB_ERROR_VERIFICATION_FAILED );
				return;
			}
			
			Process p = null;
						
			if( OsIsWindows == false ){
				try
				{
					cmd = "/bin/chmod u+x "+ downloadedInst ;
					int exitCode = rt.exec( cmd ).waitFor();
					if( exitCode != 0 ){
						log("chmod returned: " + exitCode );
						setStatus( STATUS_STUB_FAILURE );
						setErrorCode( STUB_CHANGE_PERMISSION_FAILED );
						return;		
					}
				}catch(Exception pex){
					log("Exception while giving executable permissions to stub");
					setStatus( STATUS_STUB_FAILURE );
					setErrorCode( STUB_CHANGE_PERMISSION_FAILED );
					log("Exception occured: " + pex.getMessage() );
					pex.printStackTrace();
					return;
				}
			}
			
			Vector<String> cmdvector   = new Vector<String>(); 
			cmdvector.addElement( downloadedInst );
			
			if( ticket.length() > 0 && stub.length() > 0 )
			{								
				cmdvector.addElement( "-ticket" );
				cmdvector.addElement( ticket );
				cmdvector.addElement( "-stub" );
				cmdvector.addElement( stub );
			}
			
			if( certhash.length() > 0 )
			{				
				cmdvector.addElement( "-certhash" );
				cmdvector.addElement( certhash );
			}
			
			if( group.length() > 0 )
			{				
				cmdvector.addElement( "-group" );
				cmdvector.addElement( group );
			}
			
			cmdvector.addElement( "-url" );
			cmdvector.addElement( this.url );
			
			if( langsel.length() > 0 ){
				cmdvector.addElement( "-langsel"+ langsel );
			}
			
			String [] strCmdArray = new String [cmdvector.size()];

			cmdvector.copyInto(strCmdArray);
					
			try{
				// The stub's output goes to the applet's, so that a full pipe cannot block it.
				p = new ProcessBuilder(strCmdArray).redirectOutput(ProcessBuilder.Redirect.INHERIT)
						.redirectError(ProcessBuilder.Redirect.INHERIT).start();
				
				log("Spawned CSD stub.");
				setStatus( STATUS_STUB_IN_PROGRESS );

				int exitcode = p.waitFor();
				if (exitcode != 0) {
					setStatus( STATUS_STUB_FAILURE );
					// strip the error code if needed.
					if( exitcode != STUB_EXIT_CODE_MAX ){
						if (OsIsWindows) {
							setErrorCode( exitcode );
						} else {
							setErrorCode( (byte) exitcode );
						}
					} else{
						setErrorCode( STUB_ERROR_UNKNOWN );
					}
				}
				else{
					setStatus( STATUS_STUB_SUCCESS );
				}
			}catch( Exception expvar ){
				if( examiner != null && OsIsWindows == true ){
					log("Trying native launching");
					StringBuffer cmdbuffer = new StringBuffer("");
					for(int i=1;i< strCmdArray.length; i++)
					{
						cmdbuffer.append( " " );
						cmdbuffer.append( strCmdArray[i] );
					}
					
					if( examiner.exec( strCmdArray[0] , cmdbuffer.toString() ) == true )
					{
						try
						{
							setStatus( STATUS_STUB_IN_PROGRESS );
							Thread.sleep(30000);
							log("Launch successful");
							setStatus( STATUS_STUB_SUCCESS );
							return ;
						}
						catch (InterruptedException e)
						{
							
						}						
					}
					log("Native Launch failed");
					setStatus( STATUS_STUB_FAILURE );
					setErrorCode( STUB_NATIVE_LAUNCH_FAILED );
				}
				else{
					throw( expvar );
				}
			}						
		}catch( Exception ExpVar ){
			log( "Exception occured: " + ExpVar.getMessage() );
			ExpVar.printStackTrace();
			setStatus( STATUS_STUB_FAILURE );
			setErrorCode( STUB_ERROR_UNKNOWN );
		}finally {
			if (OsIsWindows == false) {
				deleteTempFolder( tempFolder );
			}
        }		
	}	
}
