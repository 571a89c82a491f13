/*
 * Collects card details from a form and submits them in two chained server calls: a first
 * background task posts the client id and card fields to the updateclient action, and only when
 * that reply contains "success" does its completion handler start a second task that posts the
 * invoice id and CVV to the capturepayment action. Each task builds the form-encoded body into the
 * shared data field on the UI thread in onPreExecute, sends it from doInBackground, and stores the
 * raw reply in the shared text field. onPostExecute then parses that reply as XML and shows the
 * result in a toast. Because both tasks reuse data and text, the capture task is started only
 * after the update handler has finished reading text.
 */
package tv.welnotec.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreditCard extends ActionBarActivity {

	EditText cardnumber,expdate,startdate,issuenumber,cvv;
	Spinner cardtype;
	Button submit;

	/**
	 * A snapshot of the form, taken on each submit click; both tasks read these strings and never
	 * the views.
	 */
	String cardnumbersr="",expdatesr="",startdatesr="",issuenumbersr="",cvvsr="",cardtypesr="";
	ArrayAdapter<String> cardtypeadapter;
	String[] cardtypearray={"visa","mastercard","americanexpress"};
	/**
	 * data is the request body, built in onPreExecute and read in doInBackground; text is the
	 * reply, written in doInBackground and read in onPostExecute. Both tasks share these two
	 * fields.
	 */
	String data="",text="",clientid="",invoiceid="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card);

cardnumber=(EditText)findViewById(R.id.cardnumber);
expdate=(EditText)findViewById(R.id.expdate);
startdate=(EditText)findViewById(R.id.startdate);
issuenumber=(EditText)findViewById(R.id.issuenumber);
cvv=(EditText)findViewById(R.id.cvv);
submit=(Button)findViewById(R.id.submit);
cardtype=(Spinner)findViewById(R.id.cardtype);
		
// The client and invoice ids are read once from the private regdata preferences. When a key is
// absent, the defaults "1" and "0" are sent instead. A later change to the stored ids is not seen
// until the activity is created again.
SharedPreferences regdata=getSharedPreferences("regdata", Context.MODE_PRIVATE);
clientid=regdata.getString("clientid","1");
invoiceid=regdata.getString("invoiceid","0");

System.out.println("invoice id from sharedpreference"+invoiceid);

// The spinner offers the three fixed type strings, and the chosen string is sent unchanged as
// cardtype.
cardtypeadapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cardtypearray);
cardtypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
cardtype.setAdapter(cardtypeadapter);


submit.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
// The values are copied into fields here, on the UI thread, so the background task never touches
// the views.
cardnumbersr=cardnumber.getText().toString();
expdatesr=expdate.getText().toString();
startdatesr=startdate.getText().toString();
issuenumbersr=issuenumber.getText().toString();
cvvsr=cvv.getText().toString();
cardtypesr=cardtype.getSelectedItem().toString();

updateclient();

	}
});		

	}
	/**
	 * Starts the first network step. The task class is local, so each call creates and runs a
	 * fresh instance; an AsyncTask instance can execute only once.
	 */
	public void updateclient(){

		class HttpGetAsyncTask extends AsyncTask<Void, Void, Void> {


			@Override 
			protected void onPreExecute() 
			{ 
				super.onPreExecute();
				
				System.out.println("gettext begining");
				

				try { 
					System.out.println("encoding");
					// Builds name=value pairs joined by &, with each part URL-encoded as UTF-8.
					// For example, cardtype visa and a card number typed as "12 34" give
					// cardtype=visa&cardnum=12+34, because encode turns a space into +. The CVV is
					// not part of this body.
					data  = URLEncoder.encode("clientid", "UTF-8")+"="+URLEncoder.encode(clientid, "UTF-8");
					data += "&" + URLEncoder.encode("cardtype", "UTF-8") + "=" +URLEncoder.encode(cardtypesr, "UTF-8");
					data += "&" + URLEncoder.encode("cardnum", "UTF-8") + "=" + URLEncoder.encode(cardnumbersr, "UTF-8");
					data += "&" + URLEncoder.encode("expdate", "UTF-8") + "=" +URLEncoder.encode(expdatesr, "UTF-8");
					data += "&" + URLEncoder.encode("startdate", "UTF-8") + "=" +URLEncoder.encode(startdatesr, "UTF-8");
					data += "&" + URLEncoder.encode("issuenumber", "UTF-8") + "=" +URLEncoder.encode(issuenumbersr, "UTF-8");



				} 
				catch (Exception e) 
				{ 
					System.out.println("exception in encoding on line ");
				}

				System.out.println("encoding done");
				 
			} 


			@Override
			protected Void doInBackground(Void... params)
			{

				text = ""; 
				BufferedReader reader=null; 


				// Send data  
				try{ 


					// Defined URL  where to send data  
					System.out.println("sending data"); 
					// The host comes from the clienturl string resource. The action, response
					// format and API credentials travel in the query string, while the card fields
					// go in the body.
					URL url = new URL("https://"+getResources().getString(R.string.clienturl)+"/includes/api.php?action=updateclient&accesskey=ACCESS_KEY_PLACEHOLDER&responsetype=xml&username=api&password="+
							"API_PASSWORD_PLACEHOLDER");
					System.out.println("url executed");
					// Send POST data request  

					URLConnection conn = url.openConnection();
					System.out.println("connecting"); 
					// setDoOutput(true) makes the HTTP connection send a POST carrying the body
					// written below.
					conn.setDoOutput(true);
					System.out.println("connecting1"); 
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
					System.out.println("connecting2");
					wr.write( data );  

					// Flushes before reading the response, so the whole body reaches the
					// connection first.
					wr.flush(); 

					System.out.println("data passed");
					// Get the server response   

					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null; 

					System.out.println("reading server response");
					// Read Server Response  
					while((line = reader.readLine()) != null)  
					{  
						// Append server response in string   
						sb.append(line + "\n");  
					} 


					// Each line was appended with a trailing newline, so text keeps the reply's
					// line structure.
					text = sb.toString();   
					System.out.println("response is:"+text);
				}  
				catch(Exception ex) 
				{ 
					// On any failure, text stays the empty string set above. onPostExecute then
					// takes the failure branch, where parsing the empty reply throws and is
					// caught.
					System.out.println("error in sending data"); 
				} 


				finally 
				{  
					try  
					{  
						// reader is still null if the request failed before the response was
						// opened; the exception that close then raises is absorbed by the empty
						// catch.
						reader.close(); 
					}   

					catch(Exception ex) {}  
				} 


				return null;   
			} 




			@Override 
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A substring test on the raw reply: any occurrence of success, in any element,
				// selects this branch.
				if(text.contains("success")){
					
					try{

						
						// getBytes uses the platform default charset, which the parser then reads
						// back.
						InputStream is = new ByteArrayInputStream(text.getBytes());
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder.parse(is);
						Element element=doc.getDocumentElement();
						// normalize merges adjacent text nodes, so getValue finds the whole text
						// in the first child.
						element.normalize();

						NodeList nList = doc.getElementsByTagName("result");

						// Each pass shows the text of the first result element under the root, so
						// several result elements produce repeated identical toasts.
						for (int temp = 0; temp < nList.getLength(); temp++) {


							System.out.println(getValue("result", element));




							Toast.makeText(getApplicationContext(), getValue("result", element)+"", Toast.LENGTH_SHORT).show();




							System.out.println("written in shared preference");

							Node nNode = nList.item(temp);

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {

								



							}
						}
					}catch (Exception e) {
						System.out.println("error in displaying ");

					}
					// Runs after the try even when parsing failed, so the capture step depends
					// only on the success substring.
					capturepayment();
					}	
				else{
					try{

						InputStream is = new ByteArrayInputStream(text.getBytes());
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder.parse(is);
						Element element=doc.getDocumentElement();

						element.normalize();

						NodeList nList = doc.getElementsByTagName("result");

						for (int temp = 0; temp < nList.getLength(); temp++) {


							System.out.println(getValue("result", element));

							// The failure toast joins result and message, for example "error. Some
							// message". If the reply has no message element, getValue throws and
							// no toast appears.
							Toast.makeText(getApplicationContext(), getValue("result", element)+". "+
									getValue("message", element)+"", Toast.LENGTH_SHORT).show();

							Node nNode = nList.item(temp);

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {

							}
						}
					}catch (Exception e) {
						System.out.println("error ");

					}
				}

			}	
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();

	}
	/**
	 * The second step, started only from the updateclient success handler. It follows the same
	 * request pattern but sends the invoice id and CVV to the capturepayment action.
	 */
	public void capturepayment(){

		class HttpGetAsyncTask extends AsyncTask<Void, Void, Void> {


			@Override 
			protected void onPreExecute() 
			{ 
				super.onPreExecute();
				System.out.println("gettext begining");
				

				try { 
					System.out.println("encoding");
					// invoiceid is the value read from preferences in onCreate, and cvvsr is the
					// one captured on the last click.
					data  = URLEncoder.encode("invoiceid", "UTF-8")+"="+URLEncoder.encode(invoiceid, "UTF-8");
					data += "&" + URLEncoder.encode("cvv", "UTF-8") + "=" +URLEncoder.encode(cvvsr, "UTF-8");

				} 
				catch (Exception e) 
				{ 
					System.out.println("exception in encoding on line ");
				}

				System.out.println("encoding done");
				 
			} 


			@Override
			protected Void doInBackground(Void... params)
			{

				// Resetting text here means a failed capture is not judged by the earlier success
				// reply from the update call.
				text = ""; 
				BufferedReader reader=null; 


				// Send data  
				try{ 


					// Defined URL  where to send data  
					System.out.println("sending data"); 
					URL url = new URL("https://billing.example/includes/api.php?action=capturepayment&accesskey=ACCESS_KEY_PLACEHOLDER&responsetype=xml&username=api&password="+
							"API_PASSWORD_PLACEHOLDER");
					System.out.println("url executed");
					// Send POST data request  

					URLConnection conn = url.openConnection();
					System.out.println("connecting"); 
					conn.setDoOutput(true);
					System.out.println("connecting1"); 
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
					System.out.println("connecting2");
					wr.write( data );  

					wr.flush(); 

					System.out.println("data passed");
					// Get the server response   

					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null; 

					System.out.println("reading server response");
					// Read Server Response  
					while((line = reader.readLine()) != null)  
					{  
						// Append server response in string   
						sb.append(line + "\n");  
					} 


					text = sb.toString();   
					System.out.println("response is:"+text);
				}  
				catch(Exception ex) 
				{ 
					System.out.println("error in sending data"); 
				} 


				finally 
				{  
					try  
					{  
						reader.close(); 
					}   

					catch(Exception ex) {}  
				} 


				return null;   
			} 




			@Override 
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On success this step only shows the result text; nothing further is chained.
				if(text.contains("success")){
					
					try{

						InputStream is = new ByteArrayInputStream(text.getBytes());
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						Document doc = dBuilder.parse(is);
						Element element=doc.getDocumentElement();
						element.normalize();

						NodeList nList = doc.getElementsByTagName("result");

						for (int temp = 0; temp < nList.getLength(); temp++) {

							System.out.println(getValue("result", element));

							Toast.makeText(getApplicationContext(), getValue("result", element)+"", Toast.LENGTH_SHORT).show();

							System.out.println("written in shared preference");

							Node nNode = nList.item(temp);

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {

							}
						}
					}catch (Exception e) {
						System.out.println("error in displaying ");

					}
					}else{
						try{

							InputStream is = new ByteArrayInputStream(text.getBytes());
							DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
							DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
							Document doc = dBuilder.parse(is);
							Element element=doc.getDocumentElement();
							element.normalize();

							NodeList nList = doc.getElementsByTagName("result");

							for (int temp = 0; temp < nList.getLength(); temp++) {

								System.out.println(getValue("result", element));

								Toast.makeText(getApplicationContext(), getValue("result", element)+". "+
										getValue("message", element)+"", Toast.LENGTH_SHORT).show();

								Node nNode = nList.item(temp);

								if (nNode.getNodeType() == Node.ELEMENT_NODE) {
								}
							}
						}catch (Exception e) {
							System.out.println("error ");

						}
					}

			}	
		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute();
	
	}
	/**
	 * Returns the value of the first child node of the first tag element anywhere under element,
	 * for example the text success of <result>success</result>. With no such element, or an
	 * element without children, a NullPointerException reaches the catch of the caller.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);

		return node.getNodeValue();
	}

}
