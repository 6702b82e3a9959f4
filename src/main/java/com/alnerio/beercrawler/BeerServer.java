/*
 * Talks to the crawl server over HTTP. The synchronous fetchWithGet and postRequest build a URL
 * from baseUrl() plus an action path and run it through one shared HttpClient. They return the
 * body as text, or an empty string on any failure. postUpdate hands a bundle of request fields to
 * a ServerLooperThread started in the constructor, and shutdown drops the client, quits that
 * thread and clears the service handler; lastResult and lastCode are cleared by postUpdate before
 * each queued request.
 */
package com.alnerio.beercrawler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BeerServer {

	/**
	 * The server's base address; the system property beercrawler.server replaces it.
	 */
	static String baseUrl() {
		return System.getProperty("beercrawler.server", "https://api.example/beercrawler");
	}

	ArrayList<String> queue = new ArrayList<String>();
	/**
	 * The service-side handler passed to the constructor; shutdown sets it to null.
	 */
	Handler handler = null;
    	
	String toUtf8(String unicode) {
		String ret = null;

		if (unicode != null) {
			Charset charset = Charset.forName("ISO-8859-1");
			CharsetDecoder decoder = charset.newDecoder();
			CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
	
	
			try {
				// The input's bytes in the platform default charset are read as ISO-8859-1
				// characters and re-encoded as UTF-8. For ASCII text such as abc every step keeps
				// the same bytes, so the output equals the input.
				ByteBuffer bbuf = encoder.encode(decoder.decode(ByteBuffer.wrap(unicode.getBytes()) // input buffer
									  ));
		
				// The encoder's backing array can be longer than its content, so only bytes up to
				// limit() are used.
				ret = new String(bbuf.array(), 0, bbuf.limit());
			} catch (CharacterCodingException e) {
				Log.e("BEER","Failed to convert encoding: " + e.toString());
			}
		}
		// Null for null input or when a coding step throws.
		return ret ;

	}
	
	ServerLooperThread workerThread;

	/**
	 * The worker is started and createHandler is called before the constructor returns, so
	 * postUpdate can use workerThread.handler as soon as the object exists.
	 */
	public BeerServer(Context context,Handler serviceHandler) {
		
		httpClient = createHttpClient();  
		
		handler = serviceHandler;

        // Worker thread that sends the requests to the server
        workerThread = new ServerLooperThread(this,"BeerServer");
        workerThread.start();
        
        // Prepare the worker thread's handler
        workerThread.createHandler();	
    }

	public String lastResult = "";
	public int lastCode = -1;
					
	/**
	 * Example: nvps key=a b with action /pubs requests baseUrl()/pubs?key=a+b, since the pairs are
	 * form-encoded as UTF-8.
	 */
	public String fetchWithGet(ArrayList<NameValuePair> nvps,String theaction) {
		String url = baseUrl() + theaction + "?" + URLEncodedUtils.format(nvps, "utf-8");
		
	    HttpGet httpGet = new HttpGet(url);
		
	    String result = "";
	    BufferedReader reader = null;

	    try {
	            try {
		            final HttpParams httpParams = new BasicHttpParams();
		            // Allows 8 s to connect and 18 s between reads; if setting these throws, the
		            // request keeps the client's defaults.
		            HttpConnectionParams.setConnectionTimeout(httpParams, 8000  );
		            HttpConnectionParams.setSoTimeout(httpParams, 18000);
		            httpGet.setParams(httpParams);
	            } catch (Exception e) {
	            	// Ignored
	            }
		            
		        httpGet.addHeader("User-Agent", "BeerCrawlerIsKing");
		        HttpResponse response;
		        
		        response = httpClient.execute(httpGet);
		        
		        reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8192);
	 
		        StringBuffer stringBuffer = new StringBuffer("");
		        String line = "";
		        String LineSeparator = System.getProperty("line.separator");
		        // Lines are rejoined with the platform line separator, so the result ends with one
		        // even when the body did not.
		        while ((line = reader.readLine()) != null)  {
		            stringBuffer.append(line + LineSeparator);
		        }
		        reader.close();
		        result = stringBuffer.toString();
	    } catch (Exception ex) {
	        // Any failure, including a null httpClient after shutdown, is only logged and leaves
	        // result empty.
	        Log.d("BEER", ex.toString());	
	    } finally {
	        if (reader != null)
	            try {
	                reader.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	    }        
	   
	    return result;
	};
		
	HttpClient httpClient = null;
	
	/**
	 * Builds the client around an empty keystore of the default type, since load with a null
	 * stream initializes it empty. It uses MySSLSocketFactory for https on 443 and plain sockets
	 * for http on 80. If any step throws, a default DefaultHttpClient is returned instead.
	 */
	public HttpClient createHttpClient() {
        HttpClient httpclient;
		
        // sets up parameters
        try {
	        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        trustStore.load(null, null);
	        
	        SSLSocketFactory sf = new MySSLSocketFactory(this, trustStore);
	        // This verifier is the one MySSLSocketFactory.createSocket calls through
	        // getHostnameVerifier.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	    	HttpParams params = new BasicHttpParams();
	    	HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    	HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	    	// registers schemes for both http and https
	    	SchemeRegistry schemeRegistry = new SchemeRegistry();
	    	schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    	schemeRegistry.register(new Scheme("https", sf, 443));
	    	// A thread-safe connection manager lets the worker thread and direct callers share
	    	// this one client.
	    	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
	    	
	        httpclient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
        	httpclient = new DefaultHttpClient();
        }
		
		return httpclient;
	}


	/**
	 * Only queues the update on the worker thread and returns at once. requestType becomes
	 * msg.what and requestMethod becomes arg1.
	 */
	public void postUpdate(Context context,
			int requestMethod,int requestType,String beerkey,String username,String details,int version,int count, boolean postToPublic) {
		// Cleared first, so values left from an earlier request are gone before this one is
		// queued.
		lastCode = -1;
		lastResult = "";
		Message msg = workerThread.handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("BEERKEY", beerkey);
        data.putString("USERNAME", username);
        data.putString("DETAILS", details);
        data.putInt("VERSION", version);
        data.putInt("COUNT", count);
        data.putBoolean("PUBLIC", postToPublic);
        msg.what = requestType;
        msg.arg1 = requestMethod;
        msg.setData(data);

        // Send the Message to the worker thread to send the line data
        workerThread.handler.sendMessage(msg );	
	}
	
	
	/**
	 * Sends nvps form-encoded as the POST body to baseUrl() plus theaction, with 5 s connect and
	 * read timeouts. Timeouts and every other exception, including a null client after shutdown,
	 * are swallowed and give an empty string.
	 */
	public String postRequest(ArrayList<NameValuePair> nvps,String theaction) {
		String result = "";
		
		BufferedReader reader = null;

		try {
			HttpPost httppost = new HttpPost(baseUrl()
							+ theaction);
		
    		try {
	            final HttpParams httpParams = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
	            HttpConnectionParams.setSoTimeout(httpParams, 5000);
	            httppost.setParams(httpParams);
    		} catch (Exception e) {
	            	// Ignored
    		}
		        	        	        
    		httppost.addHeader("User-Agent", "BeerCrawlerIsKing");
		    HttpResponse response;
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nvps));
		    
		    response = httpClient.execute(httppost);
		    reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), 8192);
	         
		    StringBuffer stringBuffer = new StringBuffer("");
		    String line = "";
		    String LineSeparator = System.getProperty("line.separator");
			    while ((line = reader.readLine()) != null)  {
		          	stringBuffer.append(line + LineSeparator);
	            }
		    reader.close();
		    result = stringBuffer.toString();
		} catch (SocketTimeoutException e) {
			// Ignored, empty result
		} catch (Exception ex) {
			// Ignored, empty result
		} finally {
			if (reader != null)
			    try {
			        reader.close();
			    } catch (IOException e) {
			           e.printStackTrace();
			    }
		}
		return result;
	}
		
	/**
	 * Afterwards fetchWithGet and postRequest return empty strings, because the null client makes
	 * execute throw inside their try blocks.
	 */
	public void shutdown() {
		httpClient = null;
		if (workerThread != null) {
			workerThread.quit();
		}
		handler = null;
	}

	/**
	 * Both createSocket overrides draw sockets from this class's own TLS context, not from the
	 * keyStore passed to super. A socket layered over another is checked against the host name
	 * with the factory's hostname verifier, as super does.
	 */
	public static class MySSLSocketFactory extends SSLSocketFactory {
	     /**
	      * getInstance in this field initializer can throw NoSuchAlgorithmException, which the
	      * constructor declares.
	      */
	     SSLContext sslContext = SSLContext.getInstance("TLS");

	     public MySSLSocketFactory(BeerServer server, KeyStore keyStore)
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
	         // The verifier throws an IOException on a host mismatch, so a socket that fails the
	         // check is never returned.
	         getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
	         return sslSocket;
	     }

	     @Override
	     public Socket createSocket()
	             throws IOException
	     {
	         // Returns an unconnected socket drawn from the same TLS context.
	         return this.sslContext.getSocketFactory().createSocket();
	     }
	 }
	
}
