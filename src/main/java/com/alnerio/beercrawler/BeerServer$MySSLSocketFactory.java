package com.alnerio.beercrawler;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Both createSocket overrides draw sockets from this class's own TLS context, not from the
 * keyStore passed to super. A socket layered over another is checked against the host name
 * with the factory's hostname verifier, as super does.
 */
public class BeerServer$MySSLSocketFactory extends SSLSocketFactory {
     SSLContext sslContext = SSLContext.getInstance("TLS");

     public BeerServer$MySSLSocketFactory(BeerServer server, KeyStore keyStore)
             throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
     {
         super(keyStore);
         // Use the platform's default trust managers
         this.sslContext.init(null, null, null);
     }

     @Override
     public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
             throws IOException
     {
         Socket sslSocket = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
         getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
         return sslSocket;
     }

     @Override
     public Socket createSocket()
             throws IOException
     {
         return this.sslContext.getSocketFactory().createSocket();
     }
 }
