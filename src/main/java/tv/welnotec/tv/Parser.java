/*
 * Downloads the channel list for a device identified by its MAC address and stores each channel's
 * fields in static lists shared with the rest of the app. The static parser method starts a
 * background task that performs an HTTP GET and returns the reply body as a string. Back on the UI
 * thread, it reads the categories.category JSON array and appends one entry per channel to each
 * list. The lists are parallel: index n in every list belongs to the same channel. They fill only
 * after the task completes, and each call appends without clearing.
 */
package tv.welnotec.tv;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Parser {
    static BufferedReader bufferedReader;
    XmlPullParser myParser;
    static ArrayList<String> feedurl=new ArrayList<String>();
    static ArrayList<String> allchannellist=new ArrayList<String>();
    static ArrayList<String> allchannellistnew=new ArrayList<String>();
    static ArrayList<String> channelnamelist=new ArrayList<String>();
    static ArrayList<String> channeldislist=new ArrayList<String>();
    static ArrayList<String> urllist=new ArrayList<String>();
    static ArrayList<String> channelidlist=new ArrayList<String>();
    static ArrayList<String> playbacktype=new ArrayList<String>();
    static String clienturl;
    static int i=1;


    /**
     * pword is passed to the task, but doInBackground reads only params[0], the MAC address.
     */
    static void parser(String macAddress, String pword){


        class HttpGetAsyncTask extends AsyncTask<String, Void, String>

        {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {


                String macAddress = params[0];

                HttpClient httpClient = new DefaultHttpClient();

                // The host is the static MainActivity.clienturl, read when the task runs; the MAC
                // is appended to the query string as given.
                HttpGet httpGet = new HttpGet("http://" + MainActivity.clienturl + "/feeds/iptv.php?action=getallchannels&responsetype=json&mac=" + macAddress);

                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    System.out.println("httpResponse");
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    bufferedReader = new BufferedReader(inputStreamReader);


                    StringBuilder stringBuilder = new StringBuilder();

                    String bufferedStrChunk = null;

                    // readLine strips line breaks, so the body is joined without separators, which
                    // leaves the JSON intact.
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk);
                    }
                    System.out.println("Returning value of doInBackground :"+ stringBuilder.toString());

                    return stringBuilder.toString();

                } catch (ClientProtocolException cpe) {
                    System.out.println("Exception generates caz of httpResponse :"+cpe);
                    cpe.printStackTrace();
                } catch (Exception e) {
                    System.out.println("Second exception generates caz of httpResponse :"+ e);
                    e.printStackTrace();
                } finally {
                    // Shutdown runs after the return value is built and on every failure path.
                    httpClient.getConnectionManager().shutdown();
                }
                // Reached only after an exception; onPostExecute then receives null.
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                try {

                    String currentChannel="";

                    // A null result makes this throw, and the catch leaves the lists unchanged.
                    JSONObject object=new JSONObject(result);
                    JSONObject categories=object.getJSONObject("categories");


                    JSONArray category=categories.getJSONArray("category");

                    int k=0;
                    // Items are appended one key at a time. A missing key partway through an item
                    // leaves the lists filled before it one entry longer than the rest.
                    for (int i = 0; i < category.length(); i++) {

                        JSONObject json_data = category.getJSONObject(i);
                        String playback=json_data.getString("playback_type");
                        String description=json_data.getString("description");
                        channeldislist.add(description);
                        String hlsurl=json_data.getString("hls_url");
                        allchannellist.add(hlsurl);
                        String name=json_data.getString("name");
                        // The display name is prefixed with its zero-based position, so a first
                        // channel named News becomes "0. News". allchannellistnew keeps the bare
                        // name.
                        currentChannel=k+". "+name;
                        channelnamelist.add(currentChannel);
                        String sdimage=json_data.getString("sd_image");
                        urllist.add(sdimage);
                        allchannellistnew.add(json_data.getString("name"));
                        channelidlist.add(json_data.getString("id"));
                        feedurl.add(json_data.getString("feed_url"));
                        currentChannel="";
                        k++;



                    }


                }catch(Exception e){

                    System.out.println("parsing error in all channel list");
                }
                for (int i = 0; i < Parser.channelnamelist.size(); i++) {
                    System.out.println(Parser.channelnamelist.get(i));
                }



            }}
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        // From API 11 on, the thread-pool executor lets this task run alongside other tasks
        // instead of queued behind them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            httpGetAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, macAddress, pword);
        }else{
            httpGetAsyncTask.execute(macAddress, pword);
        }

    }

}
