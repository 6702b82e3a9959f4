/*
 * An X509TrustManager that asks the platform's default trust manager to check client and server
 * chains. The constructor looks up that platform manager once, and all three methods use it. A
 * rejected chain is rethrown as an unchecked SecurityException, so it stops the handshake in the
 * same way a CertificateException would. If the platform offers no usable manager, construction
 * itself fails with IllegalStateException.
 */
package com.alnerio.beercrawler;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

	/**
	 * Every check is delegated to the platform's default X509 trust manager.
	 */
	class PlatformTrustManager implements X509TrustManager 
	{
		final BeerServer.MySSLSocketFactory factory;
		final BeerServer server;
		final X509TrustManager platformManager;
		
	    public X509Certificate[] getAcceptedIssuers() 
	    {
	        // The issuers offered come straight from the platform's trusted authorities.
	        return platformManager.getAcceptedIssuers();
	    }

	    public void checkClientTrusted(X509Certificate[] certs, String authType) 
	    {
	    	try
	    	{
	    		platformManager.checkClientTrusted(certs, authType);
	    	}
	    	catch (CertificateException e)
	    	{
	    		// These overrides declare no checked exceptions, so rejection surfaces as an
	    		// unchecked SecurityException.
	    		throw new SecurityException("Client certificate rejected", e);
	    	}
	    }

	    /**
	     * A chain is accepted exactly when the platform manager accepts it for the given authType.
	     */
	    public void checkServerTrusted(X509Certificate[] certs, String authType) 
	    {
	    	try
	    	{
	    		platformManager.checkServerTrusted(certs, authType);
	    	}
	    	catch (CertificateException e)
	    	{
	    		throw new SecurityException("Server certificate rejected", e);
	    	}
	    }
	    
	    PlatformTrustManager(BeerServer.MySSLSocketFactory f, BeerServer s)
	    {
	    	factory = f;
	    	server = s;
	    	// Resolved once per instance; construction fails if the platform offers no X509
	    	// manager.
	    	platformManager = platformTrustManager();
	    }

	    private static X509TrustManager platformTrustManager()
	    {
	    	try
	    	{
	    		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    		// A null KeyStore loads the platform's default trusted certificate authorities.
	    		tmf.init((KeyStore)null);
	    		// The first X509TrustManager found is used; none found throws
	    		// IllegalStateException.
	    		for (TrustManager tm : tmf.getTrustManagers())
	    		{
	    			if (tm instanceof X509TrustManager)
	    				return (X509TrustManager)tm;
	    		}
	    	}
	    	catch (GeneralSecurityException e)
	    	{
	    		throw new IllegalStateException(e);
	    	}
	    	throw new IllegalStateException("No X509TrustManager available");
	    }
}
