/*
 * Fetches account details for this device from the clienturl feed and shows them as text. A
 * background task sends one HTTPS GET with a username, a password and the device's ANDROID_ID, and
 * reads the whole reply into a single string. Back on the UI thread, the reply is parsed twice
 * with a pull parser. The first pass fills the text view with personal fields from the client
 * element; the second appends the package name, group names and credit balance. A progress dialog
 * covers the time from the start of the request until the reply arrives.
 */
package tv.welnotec.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ClientInfo extends Activity{
	XmlPullParser myParser;
	/**
	 * Receives all displayed details; the first pass replaces its text and later steps append to
	 * it.
	 */
	TextView clientdetails;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, whatever the result.
	 */
	ProgressDialog progressDialog;
	/**
	 * Assigned on the background thread while the reply is read.
	 */
	BufferedReader bufferedReader;
	/**
	 * Holds ANDROID_ID; appended to the request without URL encoding.
	 */
	String macAddress="";
	String mystring="";
	public  volatile boolean parsingComplete = true;
	Context ctx=this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The fullscreen flags go on the window directly; the custom-title feature must still be
		 // requested before setContentView.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_client_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mytitle);
		clientdetails = (TextView) findViewById(R.id.textView1);
		// Read before the fetch starts, because doInBackground uses this field.
		macAddress= Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Starts the fetch with two fixed strings as the username and password parameters.
		parser("uername","password");
		
	}
	

	/**
	 * Declares a local AsyncTask and runs it at once; uname and pword become params[0] and
	 * params[1] of doInBackground.
	 */
	private void parser(String uname, String pword){
	  class HttpGetAsyncTask extends AsyncTask<String, Void, String> {	

		/**
		 * Runs on the UI thread before doInBackground, so the dialog appears before the request
		 * starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built from the activity so the dialog is attached to this screen.
			progressDialog = new ProgressDialog(ClientInfo.this);
			progressDialog.setMessage("Loading Content");
			progressDialog.show();
		}

		/**
		 * Runs off the UI thread; returns the reply body, or null when the request or the read
		 * throws.
		 */
		@Override
		protected String doInBackground(String... params) {
			  
		// Both parameters must be present; they come from the execute call below.
		String paramUsername = params[0];
	       String paramPassword = params[1];
	       System.out.println("paramUsername is :"+paramUsername+" macaddress is:"+macAddress);
		    HttpClient httpClient = new DefaultHttpClient();
		    String clienturl=getResources().getString(R.string.clienturl);
		                
		    try {
		        // Only username and password are URL-encoded as UTF-8; for example, a username of
		        // a b is sent as a+b.
		        HttpGet httpGet = new HttpGet("https://"+ clienturl +"/feeds/iptv.php?action=getclientinfo&username="+URLEncoder.encode(paramUsername, "UTF-8")+"&password="+URLEncoder.encode(paramPassword, "UTF-8")+"&mac="+macAddress);
		        // Blocks until the server answers; whatever body comes back is read, whatever the
		        // status code.
		        HttpResponse httpResponse = httpClient.execute(httpGet);
		        System.out.println("httpResponse");
		       
		         // The body stream is wrapped with the platform default charset before lines are
		         // read.
		         InputStream inputStream = httpResponse.getEntity().getContent();
				         InputStreamReader inputStreamReader = new InputStreamReader(inputStream);	 
				            bufferedReader = new BufferedReader(inputStreamReader);	         
							    StringBuilder stringBuilder = new StringBuilder();	         
							    String bufferedStrChunk = null;	         
							    // readLine drops line terminators, so the lines are joined
							    // directly; text split across lines in the reply loses its line
							    // breaks.
							    while((bufferedStrChunk = bufferedReader.readLine()) != null){
							        stringBuilder.append(bufferedStrChunk);
							    }
							    System.out.println("Returning value of doInBackground :" +stringBuilder.toString() );
				         return stringBuilder.toString();
		         
		    } catch (ClientProtocolException cpe) {
		    	 System.out.println("Exception generates caz of httpResponse :"+cpe);
		        	cpe.printStackTrace();
				      } catch (Exception e) {
				            System.out.println("Second exception generates caz of httpResponse :"+e);
				            e.printStackTrace();
				      
		    } finally {
		    	// Runs on success and failure alike and releases the client's connections.
		    	httpClient.getConnectionManager().shutdown();
		    }
			// Reached only after an exception; the normal path returns inside the try.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing, so no dialog is shown while the reply is parsed.
			progressDialog.dismiss();
			// If the request failed, result is null and getBytes throws; each of the two catch
			// blocks then logs it, and the text view stays as it was.
			try {

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// With namespace processing on, getName returns the local name, so prefixed tags
				// still match the plain names below.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				// The string is turned back into bytes and read as UTF-8 to give the parser a
				// Reader.
				InputStream is = new ByteArrayInputStream(result.getBytes());
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				xpp.setInput(br);
				String name;
				// Starts at START_DOCUMENT.
				int eventType = xpp.getEventType();
				// The outer loop scans the whole document for a client start tag; every other
				// event is skipped.
				while (eventType != XmlPullParser.END_DOCUMENT) {
				    if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("client")) {
				        // use xpp.nextText()/appropriate xpp.nextXXX() method to fetch the value
				    	eventType = xpp.next();
				    	// Walks the children of client until its closing tag; unmatched tags, text
				    	// and end tags just advance the parser.
				    	while(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("client"))) {
				    		// setText replaces earlier text while later fields append, so
				    		// firstname must come before the other displayed fields in the reply
				    		// or they are wiped.
				    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("firstname")) {
					    		// nextText reads the element's text and leaves the parser on its
					    		// end tag; the next call at the end of the loop steps past it.
					    		name = xpp.nextText();
					    		System.out.println(name);
					    		clientdetails.setText("Customer Name: "+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lastname")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// Appended after the first name with one space, so firstname A and
					    		// lastname B show as Customer Name: A B.
					    		clientdetails.append(" "+name);
					    		
					    	}
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("companyname")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		clientdetails.append("\n\nCompany Name: "+name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("email")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// Each labelled field starts with two line breaks, so the fields
					    		// appear one per paragraph.
					    		clientdetails.append("\n\nCustomer Email: "+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("address1")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// The address label and its value are separated by blank lines.
					    		clientdetails.append("\n\nCustomer Address: \n\n"+name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("address2")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		clientdetails.append("\n\n"+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("city")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// City, state, postcode, country name and phone number use the
					    		// same labelled append.
					    		clientdetails.append("\n\nCity: "+name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("state")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		clientdetails.append("\n\nState: "+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("postcode")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		clientdetails.append("\n\nPostal Code: "+name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("countrycode")) {
					    		// This branch and several later ones read the value only to print
					    		// it to standard output; it does not reach the screen.
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("country")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("countryname")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// countryname is the only country field shown.
					    		clientdetails.append("\n\nCountry: "+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("phonecc")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("phonenumber")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		clientdetails.append("\n\nPhone Number: "+name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("notes")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("currency")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("defaultgateway")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("groupid")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("status")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("credit")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("taxexempt")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lastlogin")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("billingcid")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("currency_code")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("mac")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    	// Advances to the next event inside client; after a nextText branch this
				    	// moves past that element's end tag.
				    	eventType = xpp.next();				    	
				    	}
				     }
				  
				// Advances the outer scan; after a client block this steps past the client end
				// tag.
				eventType = xpp.next();
				}
				  
				} catch ( Exception e) {
				    // Logs parse failures and null-result failures; whatever was set or appended
				    // before the failure stays on screen.
				    Log.d("PULLPARSER", "XML Pull Parser Exception", e);
				 
				
			  
			  }
			// The second pass parses the same reply again from the start with a fresh parser and
			// collects product details.
			try {

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				InputStream is = new ByteArrayInputStream(result.getBytes());
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				xpp.setInput(br);
				String name;
				int eventType = xpp.getEventType();
				// Counts the name tags already used, so only the first name becomes the package
				// heading.
				int init=0;
				// Outer scan, as in the first pass.
				while (eventType != XmlPullParser.END_DOCUMENT) {
				    if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("client")) {
				        // use xpp.nextText()/appropriate xpp.nextXXX() method to fetch the value
				    	eventType = xpp.next();
				    	// Starts after the client start tag and stops at the first product end tag
				    	// or at the end of the document, so the scan may run past the client end
				    	// tag into whatever follows.
				    	while(!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("product")) && eventType != XmlPullParser.END_DOCUMENT) {
				    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("name")) {
					    		name = xpp.nextText();
					    		System.out.println("name:"+name);
					    		// With names A and B in the reply, only A is shown, as Subsciption
					    		// Package Details: A.
					    		if (init==0){
					    		clientdetails.append("\n\nSubsciption Package Details: "+name);
					    		init++;
					    		}
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("groupname")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// Each groupname is appended after a slash, so name A with group G
					    		// reads Subsciption Package Details: A/G.
					    		clientdetails.append("/"+name);			    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("username")) {
					    		// The fields from here through income are printed to standard
					    		// output only.
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("billingcycle")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nextduedate")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("nextduedate")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numpaidinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("paidinvoicesamount")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numdueinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("dueinvoicesbalance")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numoverdueinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("overdueinvoicesbalance")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numcancelledinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("cancelledinvoicesamount")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numrefundedinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("refundedinvoicesamount")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numcollectionsinvoices")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("collectionsinvoicesamount")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("income")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("creditbalance")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		// The credit balance is the last value this pass adds to the
					    		// screen.
					    		clientdetails.append("\n\nCredit Balance: "+name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumactive")) {
					    		// The product, domain, quote, ticket and usage counts below are
					    		// printed only.
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumtotal")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumactivehosting")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumhosting")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumactivereseller")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumreseller")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumreseller")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumactiveservers")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumservers")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("productsnumactiveother")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numdomains")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numacceptedquotes")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numquotes")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numactivetickets")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("numtickets")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("lastupdate")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("bwlimit")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("bwusage")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    		
				    		else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("disklimit")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} else if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("disklimit")) {
					    		name = xpp.nextText();				    		
					    		System.out.println(name);
					    		
					    	} 
				    	// Moves to the next event; as in the first pass, this steps past the end
				    	// tag left by nextText.
				    	eventType = xpp.next();				    	
				    	}
				     }
				  
				// Advances the outer scan as it looks for another client start tag.
				eventType = xpp.next();
				}
				  
				} catch ( Exception e) {
				    // Same logging as in the first pass; text added before the failure remains.
				    Log.d("PULLPARSER", "XML Pull Parser Exception", e);
				 
				}
		}
	  }
	  // execute must be called on the UI thread and only once per task instance, so a new task is
	  // built on every parser call.
	  HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
	  // Parameter we pass in the execute() method is relate to the first generic type of the AsyncTask
	  httpGetAsyncTask.execute(uname,pword);	
	}

	}
