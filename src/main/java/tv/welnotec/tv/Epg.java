/*
 * Shows a TV guide grid for one day. onCreate picks the day, which is today or a day stored by the
 * date picker, and works out the current hour and half-hour. parser then fetches that day's EPG
 * JSON in the background, stores it under "epg" in the "appdata" preferences, and calls parserepg.
 * parserepg rereads the stored JSON and builds two columns: one of channel logos and names, and a
 * grid whose first row holds slot start times and whose other rows hold one button per program.
 * Focusing a program cell fills the details panel from the static start and end lists, and
 * clicking it saves the channel to "IPTV_APP_DATA" and opens PlayTv.
 */
package tv.welnotec.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class Epg extends Activity {
	
	
    ListView programlist;//program data
    TableLayout table_layout, tableLayout2;//channelicon list
    ListView timelist,epgchannellist;//channelnamelist
    /**
     * Copied from the "onstart" preference in onCreate; onBackPressed opens Groups only when it
     * contains "true".
     */
    String startmode="false";
    Context ctx=this;
    JSONObject programs;
	XmlPullParser myParser;
	BufferedReader bufferedReader;
	ProgressDialog progressDialog;
	//********time variables***************
	TextView datetv,datelavv;
	TextView timetv;
	/**
	 * The guide's day, with month stored 1-based; it is used in the request URL and the title and
	 * comes from today or from the picker's stored values.
	 */
	int date;
	int month;
	int year;
	/**
	 * Current hour as two digits, so 9 becomes "09"; it is joined with roundminute to find the
	 * slot to highlight and to pick the scroll offset.
	 */
	String newhour;
	/**
	 * roundminute is the minute rounded down to a multiple of 30. The clock task overwrites hour
	 * and minute each second, but newhour and roundminute keep their start-up values.
	 */
	int hour,minute,roundminute;
	//******end of time variables************
	ArrayAdapter<String> epgnamelistadapter;
	
	/**
	 * Start and end times of the header row in slot order; being static, they are shared by every
	 * instance and are emptied before each build.
	 */
	static ArrayList<String> starttimearray =new ArrayList<String>();
	static ArrayList<String> endtimearray =new ArrayList<String>();
	static ArrayList<String> time =new ArrayList<String>();
	static ArrayList<String> programlistarray=new ArrayList<String>();
	
	public static String contenttypeepg="";
	
	int positionchannellist=0;
	String jsonresult="";
	TextView epgtext;
	ArrayAdapter<String> timelistadapter;
	ArrayAdapter<String> programlistadapter;
	/**
	 * Index of the header cell whose start matches the current half hour; it stays 0 when none
	 * matches, which highlights the first column.
	 */
	int highlightpos=0;
	/**
	 * Read in onCreate to choose between today and the day stored by the picker.
	 */
	public static String epgmode="new";
	LinearLayout layouttoadd;
	ImageView channellogo;
    Button livenamebutton;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	final String epgplayurl="";
	TextView nowrunning;
	TextView selectedchannelname;
	TextView discription;
	TextView name1;
	String imageurl;
	String currentitemnow="";
	String macAddress="";
	public volatile boolean parsingComplete=true;
	String mystring="";
	int oldheight=0;
	int newheight=0;
	/**
	 * Created in parserepg; each run posts its work to the main thread through a Handler.
	 */
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Full-screen flags are set before setContentView inflates the layout.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		setContentView(R.layout.activity_epg);
		Time now = new Time(Time.getCurrentTimezone());
		SharedPreferences storestart = this.getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE);
		// Defaults to an empty string when never stored, which onBackPressed treats like any value
		// without "true".
		startmode = storestart.getString("onstart", "");
		//********current date*******
		 if(epgmode.contains("new")){
			 Calendar c = Calendar.getInstance();
				date= c.get(Calendar.DATE);
				month = c.get(Calendar.MONTH)+1;
				year=c.get(Calendar.YEAR);
		 }else if(epgmode.contains("selected")){
				Calendar c = Calendar.getInstance(); 
				SharedPreferences regdata= getSharedPreferences("appdata", Context.MODE_PRIVATE);				
		    	// Each part falls back to today's value when its key is missing.
		    	date =regdata.getInt("date",c.get(Calendar.DATE));
		    	month =regdata.getInt("month",c.get(Calendar.MONTH)+1);		    	
		    	year =regdata.getInt("year",c.get(Calendar.YEAR));
		    	epgmode="new";
		 }
		//*******time*************
		Calendar c = Calendar.getInstance(); 
		  hour = c.get(Calendar.HOUR_OF_DAY);
		  minute = c.get(Calendar.MINUTE);
		  // Pads a one-digit hour: hour 7 has length 1 and gives "07", while hour 14 stays "14".
		  int lengthhour=String.valueOf(hour).length();
		   if(lengthhour==1){
			   newhour="0"+hour;
		   }else{
			   newhour=""+hour;
		   }
		  // Rounds the minute down to its half hour when there is a remainder, so 47 gives temp 17
		  // and roundminute 30, and 12 gives temp 12 and roundminute 0.
		  int temp=minute%30;
		  if(temp>0){
			  roundminute=minute-temp;
		  }else{
			  roundminute=temp;
		  }
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("todays date is"+date+"-"+month+"-"+year);
		 System.out.println("timeis "+hour+"-"+minute);
		//********end of current time****
		
		String uname="uername";
		String pword="password";
		parser(uname,pword);//after finish this goes to parserepg()
		
	}//end of oncreate
	
	/**
	 * Downloads the day's guide on a worker thread, using the date fields as they are when the
	 * task runs, with a progress dialog shown meanwhile. It then stores the body and builds the
	 * grid back on the main thread.
	 */
	private void parser(final String uname,final String pword){
		class HttpGetAsyncTask extends AsyncTask<String, Integer, String> {
			protected void onPreExecute (){
				super.onPreExecute();
				// Kept in a field so onPostExecute can cancel it.
				progressDialog= new ProgressDialog(Epg.this);
	   			 progressDialog.setMessage("Loading Content");
		   		progressDialog.show(); 
			}

            protected String doInBackground(String... strings) {
                // Create HttpClient
                HttpClient httpClient = new DefaultHttpClient();
                // The day is sent as year-month-date without zero padding, so month 3 and day 5
                // give "-3-5"; the MAC comes from the static MainActivity.macaddress.
                HttpGet httpGet = new HttpGet("http://"+getResources().getString(R.string.clienturl)+"/feeds/iptv.php?action=getepgs&responsetype=json&type=vod&date="+year+"-"+month+"-"+date+"&id=16&mac="+MainActivity.macaddress);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    System.out.println("httpResponse");

                    InputStream inputStream = httpResponse.getEntity().getContent();

                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = null;
                    // readLine drops line breaks, so the body is joined into one line, which JSON
                    // parsing does not need anyway.
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk);
                    }
                    return stringBuilder.toString();
                } catch (ClientProtocolException cpe) {
                    System.out.println("Exception generates caz of httpResponse :" + cpe);
                    cpe.printStackTrace();
                } catch (Exception e) {
                    System.out.println("Second exception generates caz of httpResponse :" + e);
                    e.printStackTrace();
                } finally {
                    // Runs on both the return path and the exception paths, so the client's
                    // connections are released each time.
                    httpClient.getConnectionManager().shutdown();
                }
                // Reached only after an exception, in which case onPostExecute receives null.
                publishProgress();
                return null;
            }

            protected void onPostExecute(String result) {
		
			   	 super.onPostExecute(result);
			   	 progressDialog.cancel();
			   	SharedPreferences regdata= getSharedPreferences("appdata", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = regdata.edit();
		    	// putString with null removes the key, so parserepg then reads "", its JSONObject
		    	// constructor throws, and no grid is built.
		    	editor.putString("epg", result);
		    	// commit finishes writing before it returns, so the parserepg call on the next
		    	// line reads this value.
		    	editor.commit();
		    	 parserepg();
            }
        }
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is used to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	httpGetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
        	httpGetAsyncTask.execute(uname, pword);
        }
	}
	
	
	//**********program name by channelid
	public static String getprogramnamebychannelid(Context context,String channelid){
		// Returns that program's live_name, "TBA" when the name holds "null", or "" when nothing
		// matches or parsing fails. An unknown id leaves channelindex at 0, so the first channel
		// is searched, and with duplicate ids or several matching starts the last one wins.
		int channelindex=0;
		String livename="";
		SharedPreferences regdata= context.getSharedPreferences("appdata", Context.MODE_PRIVATE);
		 // Reads the guide parser stored; the empty default makes the JSONObject constructor
		 // throw, and the method then returns "".
		 String jsondatestring=regdata.getString("epg", "");
		 
		 try {
			   
	            JSONObject reader = new JSONObject(jsondatestring);
	        	JSONObject categories = reader.getJSONObject("categories");
	            JSONArray category = categories.getJSONArray("category");
	      	            
	            for(int i=0;i<category.length();i++){ 
	            	if(category.getJSONObject(i).getString("id").equals(channelid)){
		            	channelindex=i;	
		            }
	            }
	            // Searches that channel's programs for the one that starts at "00:00".
	            JSONArray program=category.getJSONObject(channelindex).getJSONObject("programs").getJSONArray("program");
	            for(int i=0;i<program.length();i++){ 
	    			
	            	if(program.getJSONObject(i).getJSONObject("@attributes").getString("start").contains("00:00")){
	            		livename=category.getJSONObject(channelindex).getJSONObject("programs").getJSONArray("program").getJSONObject(i).getString("live_name");
	            		if(livename.contains("null")){
	            			livename="TBA";
	            		}
	            	}
	            }
		 } catch (JSONException e1) {
	            e1.printStackTrace();
	        }
		return livename;
	}
	
	//****end***
	
	
	@Override
	public void onBackPressed() {
		// Resets the content type shared with ChannelPlayMenu before leaving this screen.
		ChannelPlayMenu.contenttype="live";		
		// When startmode holds "true", the screen is replaced by Groups rather than returning to
		// the previous activity.
		if(startmode.contains("true")){
			finish();
			gotogroups();
		}else{
			finish();
			super.onBackPressed();
		}
				
	}

	private void gotogroups() {
		Intent groupintent = new Intent(this,Groups.class);
		startActivity(groupintent);		
	}
	
	

    //*******builds the epg grid from the stored json
    public void parserepg() {
    	// Works from the stored copy, so it must run after parser's onPostExecute has committed
    	// "epg".
    	SharedPreferences regdata= getSharedPreferences("appdata", Context.MODE_PRIVATE);
    	jsonresult = regdata.getString("epg", "");
        try {
            JSONObject reader = new JSONObject(jsonresult);
            JSONObject categories = reader.getJSONObject("categories");
            JSONArray category = categories.getJSONArray("category");
            
          	// lm gets the program grid rows and lmnew gets the logo and name rows, one of each per
          	// channel index, so the two columns line up row by row.
          	LinearLayout lm = (LinearLayout) findViewById(R.id.scrolllenear);
          	LinearLayout.LayoutParams layoutparam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          	        LinearLayout.LayoutParams.WRAP_CONTENT);
          	
          	LinearLayout lmnew = (LinearLayout) findViewById(R.id.category);
          	LinearLayout.LayoutParams layoutparamnew=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          	        LinearLayout.LayoutParams.WRAP_CONTENT);
          	
          //***********video details*********

				LinearLayout videodetailslayout = (LinearLayout) findViewById(R.id.videodetails);
			
				LinearLayout layoutaboutvv = (LinearLayout) findViewById(R.id.layoutaboutvv);
				LinearLayout currentpgmdtls = (LinearLayout) findViewById(R.id.currentpgmdtls);
            //*****videodetails
				    final LinearLayout videodetailscurrenttimelayout=new LinearLayout(this);
					final TextView videodetailscurrenttime=new TextView(this);
					videodetailscurrenttime.setTextColor(Color.parseColor("#ffffff"));
					videodetailscurrenttime.setTypeface(Typeface.DEFAULT_BOLD);
					videodetailscurrenttime.setTextSize(18);
					videodetailscurrenttime.setPadding(10, 10, 10, 10);
					videodetailscurrenttimelayout.addView(videodetailscurrenttime);
					currentpgmdtls.addView(videodetailscurrenttimelayout);
					
					final ProgressBar pgovervd=new ProgressBar(this);
					pgovervd.setVisibility(View.INVISIBLE);
					
					RelativeLayout.LayoutParams newlayoutparams = new RelativeLayout.LayoutParams(
						    RelativeLayout.LayoutParams.WRAP_CONTENT,
						    RelativeLayout.LayoutParams.WRAP_CONTENT);
						newlayoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
						newlayoutparams.addRule(RelativeLayout.CENTER_VERTICAL);
					pgovervd.setLayoutParams(newlayoutparams);
					
					final LinearLayout videodetailscurrentnamelayout=new LinearLayout(this);
					final TextView videodetailscurrentprogram=new TextView(this);
					videodetailscurrentprogram.setPadding(10, 10, 10, 10);
					videodetailscurrentprogram.setTextColor(Color.parseColor("#ffffff"));
					videodetailscurrentprogram.setTypeface(Typeface.DEFAULT_BOLD);
					videodetailscurrentnamelayout.addView(videodetailscurrentprogram);
					currentpgmdtls.addView(videodetailscurrentnamelayout);
					
					
					final LinearLayout videodetailscurrentdislayout=new LinearLayout(this);
					final TextView videodetailscurrentprogramdis=new TextView(this);
					videodetailscurrentprogramdis.setPadding(10, 10, 10, 10);
					videodetailscurrentprogramdis.setTextColor(Color.parseColor("#ffffff"));
					videodetailscurrentprogramdis.setTypeface(Typeface.DEFAULT_BOLD);
					videodetailscurrentdislayout.addView(videodetailscurrentprogramdis);
					currentpgmdtls.addView(videodetailscurrentdislayout);


				datelavv  = new TextView(this);
				// Shows the start-up hour and unpadded minute; the timer's first tick replaces
				// this at once, since its delay is 0.
				datelavv.setText("Now: "+newhour+":"+minute);
				final Handler handler = new Handler();
				timer = new Timer();
				TimerTask doAsynchronousTask = new TimerTask() {       
				    @Override
				    public void run() {
				        // TimerTask runs on a background thread, so the label update is posted to
				        // the main thread through the Handler made above.
				        handler.post(new Runnable() {
				            public void run() {       
				                try {
				                	Calendar c = Calendar.getInstance(); 
				                	 hour = c.get(Calendar.HOUR_OF_DAY);
				                	  minute = c.get(Calendar.MINUTE);
				                	  int second = c.get(Calendar.SECOND);
				            		datelavv.setText("Now: "+hour+":"+minute+":"+second);
				                } catch (Exception e) {
				                }
				            }
				        });
				    }
				};
				// Fires immediately and then every 1000 ms until onDestroy cancels it.
				timer.schedule(doAsynchronousTask, 0, 1000);
				
				datelavv.setPadding(10, 0, 0, 0);
				datelavv.setFocusable(false);
				datelavv.setTextColor(Color.parseColor("#FFFFFF"));
				datelavv.setTypeface(Typeface.DEFAULT_BOLD);
				datelavv.setTextSize(22);
				layoutaboutvv.addView(datelavv);
			
			
          		videodetailslayout.setFocusable(false);
          		
          		LinearLayout detaillay = new LinearLayout(this);		
          		detaillay.setFocusable(false);
          		detaillay.setOrientation(LinearLayout.HORIZONTAL);
          		
					TextView datetv= new TextView(this);	
					// The title shows the fetched day in date-month-year order, e.g. "TV-Guide
					// (5-3-…)".
					datetv.setText("TV-Guide ("+date+"-"+month+"-"+year+")");
					datetv.setPadding(10, 0, 0, 0);
					datetv.setFocusable(false);
					datetv.setTextColor(Color.parseColor("#FFFFFF"));
					datetv.setTypeface(Typeface.DEFAULT_BOLD);
					datetv.setTextSize(22);
					detaillay.addView(datetv);
					

					Button nextday=new Button(this);
					nextday.setText("Next Day");
					nextday.setTextColor(Color.WHITE);
					
					Button previousday=new Button(this);
					previousday.setText("Previous Day");
					previousday.setTextColor(Color.WHITE);
						videodetailslayout.addView(detaillay);
						Button datepicker = new Button(this);					
						datepicker.setText("Select Date");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							datepicker.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
						} else {
							datepicker.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonstyle));
						}
						datepicker.setTextColor(Color.WHITE);
						
						
						datepicker.setOnClickListener(new View.OnClickListener() {					

					        @Override
					        public void onClick(View v) {
					            // Id 0 makes onCreateDialog return a DatePickerDialog.
					            showDialog(0);
					        }					
					    });
					detaillay.addView(datepicker);

						previousday.setOnClickListener(new View.OnClickListener() {						
					        @Override
					        public void onClick(View v) {
					        	
					        }
					        
					    });
					    nextday.setOnClickListener(new View.OnClickListener() {					
					        @Override
					        public void onClick(View v) {
					        	
					        }					
					    });
		          		  //*****end of videodetails
		  		
            	int i;
	     		// Index -1 adds a blank placeholder row that sits beside the time header, and
	     		// indexes 0 onward add each channel's logo and name.
	     		for(i=-1; i<category.length(); i++){
	     				     			
	     			
	     			LinearLayout lnew = new LinearLayout(this);		
	     			lnew.setOrientation(LinearLayout.HORIZONTAL);
	             
	     		 
	     			  Button livenamebuttoncat=new Button(this);
	     		     ImageView channelconimgview = new ImageView(this);
	     		// Logos are 70 by 50 px and name buttons are 300 by 50, so rows match the 50 px
	     		// height of the grid cells.
	     		TableRow.LayoutParams tparams=new TableRow.LayoutParams(70, 50);
	 	     		channelconimgview.setLayoutParams(tparams);
	     		if(i==-1){
	 	     		livenamebuttoncat.setText("");
	         			channelconimgview.setImageDrawable(getResources().getDrawable(R.drawable.buttonstyle));	         			
	     		}else{
	     			livenamebuttoncat.setText(category.getJSONObject(i).getString("name"));
	     			ImageLoader imageLoader = ImageLoader.getInstance();
	     			imageLoader.displayImage(category.getJSONObject(i).getString("sd_image"), channelconimgview);
	     			imageLoader.loadImage(category.getJSONObject(i).getString("sd_image"), new SimpleImageLoadingListener() {
	     			    @Override
	     			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {        
	     			    }
	     			});
	     		}
	     		livenamebuttoncat.setGravity(Gravity.LEFT);	
	     		livenamebuttoncat.setTextColor(Color.parseColor("#FFFFFF"));   	
	     		livenamebuttoncat.setFocusable(false);
	     		livenamebuttoncat.setTypeface(Typeface.DEFAULT_BOLD);
	     		livenamebuttoncat.setWidth(300);
	     		livenamebuttoncat.setHeight(50);
	     		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	     			livenamebuttoncat.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
	 			} else {
	     			livenamebuttoncat.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonstyle));
	 			}
			     		
			     		
		     		lnew.addView(channelconimgview);
		     			lnew.addView(livenamebuttoncat);
		     			lmnew.addView(lnew);//add to channel icon list
	     		}
	     			     			
	     		// Same -1 start as above. Row -1 fills the time header, and rows 0 onward fill one
	     		// row per channel. The header's times of an earlier build are dropped first.
	     		starttimearray.clear();
	     		endtimearray.clear();
	     		for(i=-1; i<category.length(); i++){
					
	     			LinearLayout ll = new LinearLayout(this);		
	     			ll.setOrientation(LinearLayout.HORIZONTAL);
	     			
	     				//channel names
	     			JSONArray program;
	     			// The header row takes its slots from the first channel's programs, so cell j
	     			// in every row is shown with slot j's times from that channel; an empty
	     			// category array throws here and is caught below.
	     			if(i==-1){
	     				
		     			JSONObject programs = category.getJSONObject(0).getJSONObject("programs");
	     				 program = programs.getJSONArray("program");				 
	     			}else{
	     				
	     				JSONObject programs = category.getJSONObject(i).getJSONObject("programs");
	     				 program = programs.getJSONArray("program");
	     				
	     			}
	     			
		     		for(int j=0; j<program.length(); j++){
	
			     		//epg time and program starts
			     		
			     		if(i==-1){
				     		 // Header cells only record and show start times, into starttimearray and
				     		 // endtimearray, which this build emptied first.
				     		 JSONObject attributes = program.getJSONObject(j).getJSONObject("@attributes");				     		 				     		
			            	    livenamebutton=new Button(this);
			     				livenamebutton.setText(attributes.getString("start"));
			     				starttimearray.add(attributes.getString("start"));
			     				endtimearray.add(attributes.getString("end"));
			     				// Matches the current half hour. newhour "09" with roundminute 30
			     				// gives "09:30", and roundminute 0 gives "09:0", which is
			     				// contained in "09:00"; the last matching slot sets highlightpos.
			     				if(attributes.getString("start").contains(newhour+":"+roundminute)){
			     					highlightpos=j; 
			            	    }

			     				livenamebutton.setFocusable(false);//disable focus
			     				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			     					livenamebutton.setBackground(getResources().getDrawable(R.drawable.buttonstyle));
					 			} else {
			     					livenamebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonstyle));
					 			}
			     				livenamebutton.setGravity(Gravity.LEFT);
			     				livenamebutton.setWidth(200);
			     				livenamebutton.setHeight(50);
			     				livenamebutton.setTextColor(Color.parseColor("#FFFFFF"));
			     				livenamebutton.setTypeface(Typeface.DEFAULT_BOLD);
			     		
			     	//end of epg time
				     		}else{				     			
				     				     			
				     			
				     			livenamebutton=new Button(this);
				     			// A live_name equal to the text "null" is shown as "TBA".
				     			if(program.getJSONObject(j).getString("live_name").equals("null")){
				     				livenamebutton.setText("TBA");
				     			}else{
				     				livenamebutton.setText(program.getJSONObject(j).getString("live_name"));
				     			}
					     		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					     			livenamebutton.setBackground(getResources().getDrawable(R.drawable.buttonstylenew));
					 			} else {
					     			livenamebutton.setBackgroundDrawable(getResources().getDrawable(R.drawable.buttonstylenew));
					 			}
				     			livenamebutton.setWidth(200);
				     			livenamebutton.setHeight(50);
				     			livenamebutton.setGravity(Gravity.LEFT);
				     			
				     			// The highlighted column is bold and cyan in every channel row,
				     			// but focus is requested only in the first channel row, which also
				     			// sets the initial details.
				     			if(j==highlightpos){
									livenamebutton.setTypeface(Typeface.DEFAULT_BOLD);
									livenamebutton.setTextColor(Color.parseColor("#5ce3f6"));
									if(i==0){
										livenamebutton.requestFocus();
									}
				     			}else{
				     				livenamebutton.setTextColor(Color.parseColor("#FFFFFF"));
				     			}
				     			
				     			
				     			
				     			// The focus listener reads starttimearray and endtimearray at this
				     			// index, where the header row recorded this slot's times.
				     			final int index=j;//position in the time row's start/end lists
				     			// Overwritten for each cell, so after the loops it holds the last
				     			// program's name.
				     			currentitemnow=program.getJSONObject(j).getString("live_name");
				     			// The program's URL and the channel's URL and id are captured as
				     			// finals for the listeners below.
				     			final String epgplayurlnew = program.getJSONObject(j).getString("hls_url");
				     			final String liveurlepg =category.getJSONObject(i).getString("hls_url");
				     			final String channelid=category.getJSONObject(i).getString("id");
				     			final String currentprogramname=program.getJSONObject(j).getString("live_name");
				     			final String currentprogramdiscription =program.getJSONObject(j).getString("live_description");
				     			
				     			
							     livenamebutton.setOnFocusChangeListener(new OnFocusChangeListener() {
						        		@Override
						        		  public void onFocusChange(View v, boolean hasFocus) {
						        		    if(hasFocus) {
						        		    	videodetailscurrenttime.setText("Show Time:"+starttimearray.get(index)+"-"+endtimearray.get(index));
							        		    	if(currentprogramname.contains("null")){
							        		    		videodetailscurrentprogram.setText("TBA");
							        		    		videodetailscurrentprogramdis.setText("To be announced");
							        		    	}else{
							        		    		videodetailscurrentprogram.setText(currentprogramname);
							        		    		videodetailscurrentprogramdis.setText(currentprogramdiscription);
							        		    	}
						        		    }}
						        		});
							     
							     // Click and long click do the same: store the channel's live URL
							     // and id for manual play, mark the content as epg, and start
							     // PlayTv.
							     livenamebutton.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											SharedPreferences preflasturlmanual = getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE);
											final SharedPreferences.Editor neweditor2 = preflasturlmanual.edit();
												
											neweditor2.putString("lasturlmanual", liveurlepg);
											neweditor2.putString("playmode", "manual");
											neweditor2.putString("channelid", channelid);
											neweditor2.commit();
											ChannelPlayMenu.contenttype="epg";
											Intent i = new Intent(Epg.this,PlayTv.class);
											
											// A program URL containing "mp4" is played directly
											// with media controls; otherwise the channel's live
											// stream is played without them.
											if(epgplayurlnew.contains("mp4")){
												ChannelPlayMenu.mediacontroller="true";
												i.putExtra("Extra",epgplayurlnew);
											}else{
												ChannelPlayMenu.mediacontroller="false";
												i.putExtra("Extra",liveurlepg);
											}
											
											// PlayTv receives pos 1 from both listeners.
											i.putExtra("pos", 1);
											startActivity(i);
												  
										}
									});
							     livenamebutton.setOnLongClickListener(new OnLongClickListener() {
										
										@Override
										public boolean onLongClick(View v) {
											SharedPreferences preflasturlmanual = getSharedPreferences("IPTV_APP_DATA", Context.MODE_PRIVATE);
											final SharedPreferences.Editor neweditor2 = preflasturlmanual.edit();
												
											neweditor2.putString("lasturlmanual", liveurlepg);
											neweditor2.putString("playmode", "manual");
											neweditor2.putString("channelid", channelid);
											neweditor2.commit();
											ChannelPlayMenu.contenttype="epg";
											Intent i = new Intent(Epg.this,PlayTv.class);
											
											if(epgplayurlnew.contains("mp4")){
												ChannelPlayMenu.mediacontroller="true";
												i.putExtra("Extra",epgplayurlnew);
											}else{
												ChannelPlayMenu.mediacontroller="false";
												i.putExtra("Extra",liveurlepg);
											}
											
											i.putExtra("pos", 1);
											startActivity(i);
											// Returning true consumes the long press, so no click
											// follows it.
											return true;
										}
									});


				     			
				     			}
			     			// Header and program buttons both go into ll, one per program, so each
			     			// row is program.length() cells of 200 px.
			     			ll.addView(livenamebutton);
		     			}	     			
	     				//channel names ends
		     		
		     		lm.addView(ll);
			     		
	        		}//end of main for
	         		
		     		// The scrolls are posted so they run after layout has measured the new rows.
		     		final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrollviewnew));
		     		scrollview.post(new Runnable() {					    
		     		    @Override
		     		    public void run() {
		     		        scrollview.scrollTo(0, 0);
		     		    }
		     		});
		         		
					final HorizontalScrollView hsv = (HorizontalScrollView) findViewById(R.id.hsv);
					
					scrollview.post(new Runnable() {					    
		     		    @Override
		     		    public void run() {
		     		    	
		     		    	// Each header cell is 200 px wide, one per 30-minute slot. "00:0"
		     		    	// stays at 0, "00:30" moves 200, "01:0" 400, "01:30" 600, and every
		     		    	// later time moves to its slot, highlightpos cells in.
		     		    	String time=newhour+":"+roundminute;
		     		    	System.out.println("time"+time);
		     		    if(time.contains("00:0")){
		     		    	
		     		    }else if(time.contains("00:3")){
		     		    	hsv.scrollTo(hsv.getScrollX() + 200,0);
		     		    }else if(time.contains("01:0")){
		     		    	hsv.scrollTo(hsv.getScrollX() + 400,0);
		     		    }else if(time.contains("01:3")){
		     		    	hsv.scrollTo(hsv.getScrollX() + 600,0);
		     		    }else{
		     		    	// For example, highlightpos 5 moves 1000 px to the right.
		     		    	hsv.scrollTo(hsv.getScrollX() + 200*highlightpos,0);
		     		    }		     		    }
		     		});
	     					
			} catch (JSONException e1) {
				// A JSON error stops the build where it happens, and any views already added stay
				// on screen.
				e1.printStackTrace();
				System.out.println();
			}
    }
    /** The clock's timer ends with the screen. */
    @Override
    protected void onDestroy() {
    	// timer is set only once parserepg runs, so it is still null if the screen closes during
    	// the download.
    	if (timer != null) {
    		timer.cancel();
    	}
    	super.onDestroy();
    }

    /**
     * Saves the picked day, with its 0-based month turned 1-based, and restarts the activity.
     * epgmode is static, so the next onCreate reads the stored date instead of today, and sets
     * it back to "new".
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {		     
           @Override
          public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
                   int selectedDay) {
        	   SharedPreferences regdata= getSharedPreferences("appdata", Context.MODE_PRIVATE);
       	    SharedPreferences.Editor editor = regdata.edit();
       	    editor.putInt("date", selectedDay);
       	    editor.putInt("month", selectedMonth+1);
       	    editor.putInt("year", selectedYear);
       	    editor.commit();
       	    
       	    epgmode="selected";
	  		Intent intent = getIntent();
		    finish();
		    // The same intent is started again after finish, so a new instance's onCreate fetches
		    // the chosen day.
		    startActivity(intent);
        }
       };
       
        /**
         * The picker opens on today rather than the day shown, passing Calendar's 0-based month as
         * DatePickerDialog expects; any other id returns null.
         */
        protected Dialog onCreateDialog(int id) {		     
	       	 Calendar c = Calendar.getInstance();
	     	 int curYear = c.get(Calendar.YEAR);
	     	 int curMonth = c.get(Calendar.MONTH);
	     	 int curDay = c.get(Calendar.DAY_OF_MONTH);
	      switch(id){
	        case 0:
	           return new DatePickerDialog(this, myDateListener, curYear, curMonth, curDay);
		   default:
		     break;
	        }
	      return null;
        }

        /**
         * Downloads one image URL on a worker thread and sets the decoded bitmap on the given
         * view, hiding channellogo until it finishes.
         */
        public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

            private String url;
            private ImageView imageView;
        
            public ImageLoadTask(String url, ImageView imageView) {
                this.url = url;
                this.imageView = imageView;
            }
        
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                channellogo.setVisibility(View.INVISIBLE);
            }
        
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    URL urlConnection = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlConnection
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
    
                    // decodeStream returns null for data it cannot decode, and any exception also
                    // returns null; onPostExecute then sets a null bitmap, clearing the view.
                    return BitmapFactory.decodeStream(input);
    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                channellogo.setVisibility(View.VISIBLE);
    
                imageView.setImageBitmap(result);
            }
        
        }     
}
