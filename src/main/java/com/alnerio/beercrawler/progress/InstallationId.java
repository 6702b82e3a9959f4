package com.alnerio.beercrawler.progress;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Hands out a per-installation ID that is made once, kept in a file and cached for the process.
 */
class InstallationId 
{
	private static String installationId = null;

	/**
	 * Return an ID unique to this installation, created on first use and stored in a file
	 */
	public synchronized static String getInstallationId(Context context) 
	{
	    if (installationId == null) 
	    {  
	        File installationFile = new File(context.getFilesDir(), "INSTALLATION");
	        
	        try 
	        {
	            if (!installationFile.exists()) writeInstallationFile(installationFile);
	            installationId = readInstallationFile(installationFile);
	        } 
	        catch (Exception e) 
	        {
	            // The cache stays null after a failure, so the next call tries again.
	            throw new RuntimeException(e);
	        }
	    }
	    
	    // The full UUID string is cached, but only its first 12 characters are returned, such as
	    // eight hex digits, a hyphen and three more. A file holding fewer than 12 characters makes
	    // this throw.
	    return installationId.substring(0, 12);
	}

	/**
	 * Read the installation ID from the file
	 * 
	 * @throws IOException
	 */
	private static String readInstallationFile(File installationFile) throws IOException 
	{
	    RandomAccessFile f = new RandomAccessFile(installationFile, "r");
	    byte[] bytes = new byte[(int) f.length()];
	    f.readFully(bytes);
	    f.close();
	    // Decodes with the platform default charset, matching getBytes() in writeInstallationFile.
	    return new String(bytes);
	}
	
	/**
	 * Write a new installation ID to a file
	 * 
	 * @throws IOException
	 */
	private static void writeInstallationFile(File installationFile) throws IOException 
	{
	    FileOutputStream out = new FileOutputStream(installationFile);
	    String id = UUID.randomUUID().toString();
	    out.write(id.getBytes());
	    out.close();
	}
}
