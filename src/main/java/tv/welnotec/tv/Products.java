/*
 * Lets a signed-in client pick a product package, billing cycle and device option, shows the
 * resulting prices, and places an order through a billing API over HTTP. On creation it fetches
 * the product catalogue as JSON in a background task and fills the package spinner. Each spinner's
 * selection listener parses that same stored response again to refill the dependent spinners and
 * recompute the setup fee, recurring price and totals. Confirming posts an add-order request built
 * from the stored client id, the selected product id and the billing cycle, and its XML reply
 * decides whether an accept-order request follows or the credit card screen opens. The three
 * background tasks and the listeners share the text, data and selection fields, so the listeners
 * only work while text still holds the product JSON.
 */
package tv.welnotec.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class Products extends ActionBarActivity{
    Spinner packages;
    Spinner pricingspinner;
    Spinner noofdevices;
    TextView configoptitle;
    XmlPullParser myParser;
    /**
     * Holds the selected product's paytype value; a value containing "free" hides the billing
     * cycle row.
     */
    String type = "";
    String configoptiontextsr ="";
    BufferedReader reader = null;
    /**
     * Body of the most recent server reply. The catalogue task, the order tasks and all three
     * spinner listeners read or overwrite this one field, so after an order request it holds XML
     * rather than the product JSON.
     */
    String text = "";
    /**
     * URL-encoded form body that an order task's onPreExecute builds on the UI thread and its
     * doInBackground then writes to the connection.
     */
    String data = "";
    /**
     * Both ids are filled from the add-order reply; orderid is then posted by acceptorder and both
     * are also saved to preferences.
     */
    String orderid = "";
    String invoiceid = "";
    /**
     * Sent unchanged as the paymentmethod field of every add-order request.
     */
    String paymentmethodsr = "banktransfer";
    TextView setupfee;
    TextView packageprice;
    TextView total;
    Button confirm;
    String setupfeesr = "";
    String packagepricesr ="";
    String totalsr = "";
    TextView setupfeeconf;
    TextView packagepriceconf;
    TextView totalconf;
    LinearLayout packagelay;
    LinearLayout pricinglay;
    LinearLayout nodevlay;
    TextView amountpayable;
    String setupfeeconfsr = "";
    String packagepriceconfsr = "";
    String totalsrconf = "";
    /**
     * Numeric forms of the package's setup fee and recurring price, and their sum, parsed from the
     * JSON strings so that they can be added.
     */
    float setupfeeint =0, packagepriceint =0, totalint =0;
    String clientid;
    String clientip;
    String billingcycle;
    /**
     * These names are used both as spinner labels and as keys into the USD pricing object, and
     * their order is the order shown in the billing cycle spinner.
     */
    String[] billingcycles = { "monthly","quarterly", "semiannually","annually","biennially","triennially" };
    /**
     * Same as the package amounts above but taken from the chosen device option's USD pricing.
     */
    float setupfeeconfint =0, packagepriceconfint =0, totalconfint =0;
    /**
     * Package total plus option total, which is the figure shown as the amount payable.
     */
    float subtotal = 0;
    /**
     * Index of the chosen package in the products.product array; the pricing and device listeners
     * rely on it to find the same product again.
     */
    int selectedindex = 0;
    String productid = "";
    String packagenamesr = "";
    int positionpricingspinner = 0;
    /**
     * Last position reported by the device spinner; the pricing and package listeners use it to
     * index the option array before that spinner reports its new selection.
     */
    int positionnoofdevices = 0;
    ArrayAdapter<String> packageadapter;
    ArrayAdapter<String> pricingadapter;
    ArrayAdapter<String> noofdevicesad;
    /**
     * These lists back the adapters built in onCreate, so the listeners clear and refill them in
     * place and then notify the adapter instead of creating new lists.
     */
    ArrayList<String> packagesname =new ArrayList<String>();
    ArrayList<String> pricingarray =new ArrayList<String>();
    ArrayList<String> noofdevarray =new ArrayList<String>();
    ArrayList<String> actualpackages =new ArrayList<String>();
    /**
     * Wires up the views, starts the catalogue download, builds the adapters and registers the
     * confirm and spinner listeners; all prices start blank until a spinner reports a selection.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        packages = (Spinner)findViewById(R.id.packages);
        pricingspinner = (Spinner)findViewById(R.id.pricing);
        noofdevices = (Spinner)findViewById(R.id.noofdevices);
        configoptitle = (TextView)findViewById(R.id.configoptiontitle);
        System.out.println(billingcycles[0]);
        setupfee = (TextView)findViewById(R.id.setupfee);
        packageprice = (TextView)findViewById(R.id.packageprice);
        total = (TextView)findViewById(R.id.totalpackageprice);
        confirm = (Button)findViewById(R.id.confirmorder);
        setupfeeconf = (TextView)findViewById(R.id.setupfeeconf);
        packagepriceconf = (TextView)findViewById(R.id.packagepriceconf);
        totalconf = (TextView)findViewById(R.id.totalcofig);
        packagelay = (LinearLayout) findViewById(R.id.packagelay);
        pricinglay = (LinearLayout) findViewById(R.id.pricinglay);
        nodevlay = (LinearLayout) findViewById(R.id.nodevlay);
        amountpayable = (TextView)findViewById(R.id.amountpayable);
        // The client id is read once here; if it is absent the empty string is used and later sent
        // as is in the order.
        SharedPreferences regdata = getSharedPreferences("regdata",Context.MODE_PRIVATE);
        clientid = regdata.getString("clientid","");
        nodevlay.setVisibility(View.VISIBLE);
        // The catalogue task starts here, but its onPostExecute runs on the main thread only after
        // onCreate returns, so the adapters created below already exist when it calls
        // packageadapter.
        parser();
        packageadapter = new ArrayAdapter<String>(Products.this,android.R.layout.simple_spinner_item,packagesname);
        pricingadapter = new ArrayAdapter<String>(Products.this,android.R.layout.simple_spinner_item,pricingarray);
        noofdevicesad = new ArrayAdapter<String>(Products.this,android.R.layout.simple_spinner_item,noofdevarray);
        setupfee.setText("");
        packageprice.setText("");
        total.setText("");
        setupfeeconf.setText("");
        packagepriceconf.setText("");
        totalconf.setText("");
        amountpayable.setText("");
        // Placing an order uses whatever productid and billingcycle the package and pricing
        // listeners last stored.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addorder();
            }
        });
        // Recomputes all prices for the chosen device option without refilling any list, using the
        // product at selectedindex and the current billing cycle.
        noofdevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
              positionnoofdevices = position;
                // Every field is first reset to 0.00, so if any lookup below throws, the screen
                // shows zeros or blanks instead of stale prices.
                try {
                    setupfee.setText("0.00");
                    packageprice.setText("0.00");
                    total.setText("0.00");
                    setupfeeconf.setText("0.00");
                    packagepriceconf.setText("0.00");
                    totalconf.setText("0.00");
                    amountpayable.setText("0.00");
                    // The stored catalogue is parsed again on each selection; if text no longer
                    // holds that JSON, this throws and the catch leaves the zeroed fields.
                    JSONObject jsonObj = new JSONObject(text);
                    JSONObject products = jsonObj.getJSONObject("products");
                    JSONArray jsonArray = products.optJSONArray("product");
                    // Only the USD entry of the pricing object is read, for both the package and
                    // the option.
                    JSONObject pricing = jsonArray.getJSONObject(selectedindex).getJSONObject("pricing");
                    JSONObject defaultpricing = pricing.getJSONObject("USD");
                    System.out.println(pricingarray.get(0));
                    System.out.println("default price:" + defaultpricing.getString(pricingspinner.getSelectedItem().toString()));
                    JSONObject configoptions = jsonArray.getJSONObject(selectedindex).getJSONObject("configoptions");
                    JSONArray configoption = configoptions.optJSONArray("configoption");
                    // Only the first configurable option of the product is considered; its options
                    // array supplies the device choices.
                    JSONObject options = configoption.getJSONObject(0).getJSONObject("options");
                    JSONArray option = options.optJSONArray("option");
                    JSONObject pricingcon = option.getJSONObject(positionnoofdevices).getJSONObject("pricing");
                    JSONObject usdcon = pricingcon.getJSONObject("USD");
                    // The branches test with contains, so their order matters: "semiannually" also
                    // contains "annually" and is caught by its own branch only because that branch
                    // comes first. A label that matches none of them leaves the amounts from the
                    // previous selection in place.
                    if (pricingspinner.getSelectedItem().toString().contains("monthly")) {
                        setupfeesr = defaultpricing.getString("msetupfee");
                        packagepricesr = defaultpricing.getString("monthly");
                        setupfeeconfsr = usdcon.getString("msetupfee");
                        packagepriceconfsr = usdcon.getString("monthly");
                    } else if (pricingspinner.getSelectedItem().toString().contains("quarterly")) {
                        setupfeesr = defaultpricing.getString("qsetupfee");
                        packagepricesr = defaultpricing.getString("quarterly");
                        setupfeeconfsr = usdcon.getString("qsetupfee");
                        packagepriceconfsr = usdcon.getString("quarterly");
                    } else if (pricingspinner.getSelectedItem().toString().contains("semiannually")) {
                        setupfeesr = defaultpricing.getString("ssetupfee");
                        packagepricesr = defaultpricing.getString("semiannually");
                        setupfeeconfsr = usdcon.getString("ssetupfee");
                        packagepriceconfsr = usdcon.getString("semiannually");
                    } else if (pricingspinner.getSelectedItem().toString().contains("annually")) {
                        setupfeesr = defaultpricing.getString("asetupfee");
                        packagepricesr = defaultpricing.getString("annually");
                        setupfeeconfsr = usdcon.getString("asetupfee");
                        packagepriceconfsr = usdcon.getString("annually");
                    } else if (pricingspinner.getSelectedItem().toString().contains("biennially")) {
                        setupfeesr = defaultpricing.getString("bsetupfee");
                        packagepricesr = defaultpricing.getString("biennially");
                        setupfeeconfsr = usdcon.getString("bsetupfee");
                        packagepriceconfsr = usdcon.getString("biennially");
                    } else if (pricingspinner.getSelectedItem().toString().contains("triennially")) {
                        setupfeesr = defaultpricing.getString("tsetupfee");
                        packagepricesr = defaultpricing.getString("triennially");
                        setupfeeconfsr = usdcon.getString("tsetupfee");
                        packagepriceconfsr = usdcon.getString("triennially");
                    }
                    // The price prefix of the package's USD pricing is shown in front of every
                    // amount, including the option amounts.
                    setupfee.setText(defaultpricing.getString("prefix") + setupfeesr);
                    packageprice.setText(defaultpricing.getString("prefix") + packagepricesr);
                    setupfeeconf.setText(defaultpricing.getString("prefix") + setupfeeconfsr);
                    packagepriceconf.setText(defaultpricing.getString("prefix") + packagepriceconfsr);
                    totalconf.setText("");
                    amountpayable.setText("");
                    // Each total is a float sum of two parsed strings; for example a setup fee
                    // "5.00" and a price "10.00" give 15.0, which is shown as the prefix followed
                    // by "15.0" because the float is converted to text directly.
                    setupfeeint = Float.parseFloat(setupfeesr);
                    packagepriceint = Float.parseFloat(packagepricesr);
                    totalint = setupfeeint + packagepriceint;
                    total.setText(defaultpricing.getString("prefix") + totalint);
                    setupfeeconfint = Float.parseFloat(setupfeeconfsr);
                    packagepriceconfint = Float.parseFloat(packagepriceconfsr);
                    totalconfint = setupfeeconfint + packagepriceconfint;
                    totalconf.setText(defaultpricing.getString("prefix") + totalconfint);
                    // Continuing the example, an option with setup "0.00" and price "2.50" gives
                    // 2.5, so the amount payable becomes 15.0 + 2.5 = 17.5.
                    subtotal = totalint + totalconfint;
                    amountpayable.setText(defaultpricing.getString("prefix") + subtotal);
                    // Reached only when every lookup and parse above succeeded.
                    parsingComplete = false;
                } catch (Exception me) {
                    me.printStackTrace();
                    System.out.println("error in parsing no of devices");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Handles a new billing cycle: it stores the cycle for the order, refills the device list
        // for the current product and recomputes all prices.
        pricingspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                setupfee.setText("0.00");
                packageprice.setText("0.00");
                total.setText("0.00");
                setupfeeconf.setText("0.00");
                packagepriceconf.setText("0.00");
                totalconf.setText("0.00");
                amountpayable.setText("0.00");
                positionpricingspinner = position;
                // packagesname is indexed with selectedindex, so this listener assumes a package
                // has already been selected.
                packagenamesr = packagesname.get(selectedindex);
                // This label is sent verbatim as the billingcycle of the order, so it must be one
                // of the billingcycles names.
                billingcycle = pricingspinner.getSelectedItem().toString();
                try {
                    // The device list is cleared before parsing, so a failure part-way leaves it
                    // empty or partly filled.
                    noofdevarray.clear();
                        JSONObject jsonObj = new JSONObject(text);
                        JSONObject products = jsonObj.getJSONObject("products");
                        JSONArray jsonArray = products.optJSONArray("product");
                        JSONObject pricing = jsonArray.getJSONObject(selectedindex).getJSONObject("pricing");
                        JSONObject defaultpricing = pricing.getJSONObject("USD");
                        System.out.println("Default price:" + defaultpricing.getString(pricingspinner.getSelectedItem().toString()));
                        JSONObject configoptions = jsonArray.getJSONObject(selectedindex).getJSONObject("configoptions");
                        JSONArray configoption = configoptions.optJSONArray("configoption");
                        JSONObject options = configoption.getJSONObject(0).getJSONObject("options");
                        JSONArray option = options.optJSONArray("option");
                        // Each option's id is what the device spinner shows.
                        for (int i = 0; i < option.length(); i++) {
                            JSONObject deviceid = option.getJSONObject(i);
                            String devicename = deviceid.getString("id");
                            noofdevarray.add(devicename);
                        }
                        // Setting the adapter again makes the device spinner report a selection,
                        // which runs the device listener and recomputes prices for that entry.
                        noofdevicesad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        noofdevices.setAdapter(noofdevicesad);
                        noofdevicesad.notifyDataSetChanged();
                        // positionnoofdevices still holds the previous device choice here; if it
                        // is past the end of the new option list, this lookup throws and the catch
                        // leaves the zeroed fields.
                        JSONObject pricingcon = option.getJSONObject(positionnoofdevices).getJSONObject("pricing");
                        JSONObject usdcon = pricingcon.getJSONObject("USD");
                        if (pricingspinner.getSelectedItem().toString().contains("monthly")) {
                            setupfeesr = defaultpricing.getString("msetupfee");
                            packagepricesr = defaultpricing.getString("monthly");
                            setupfeeconfsr = usdcon.getString("msetupfee");
                            packagepriceconfsr = usdcon.getString("monthly");
                        } else if (pricingspinner.getSelectedItem().toString().contains("quarterly")) {
                            setupfeesr = defaultpricing.getString("qsetupfee");
                            packagepricesr = defaultpricing.getString("quarterly");
                            setupfeeconfsr = usdcon.getString("qsetupfee");
                            packagepriceconfsr = usdcon.getString("quarterly");
                        } else if (pricingspinner.getSelectedItem().toString().contains("semiannually")) {
                            setupfeesr = defaultpricing.getString("ssetupfee");
                            packagepricesr = defaultpricing.getString("semiannually");
                            setupfeeconfsr = usdcon.getString("ssetupfee");
                            packagepriceconfsr = usdcon.getString("semiannually");
                        } else if (pricingspinner.getSelectedItem().toString().contains("annually")) {
                            setupfeesr = defaultpricing.getString("asetupfee");
                            packagepricesr = defaultpricing.getString("annually");
                            setupfeeconfsr = usdcon.getString("asetupfee");
                            packagepriceconfsr = usdcon.getString("annually");
                        } else if (pricingspinner.getSelectedItem().toString().contains("biennially")) {
                            setupfeesr = defaultpricing.getString("bsetupfee");
                            packagepricesr = defaultpricing.getString("biennially");
                            setupfeeconfsr = usdcon.getString("bsetupfee");
                            packagepriceconfsr = usdcon.getString("biennially");
                        } else if (pricingspinner.getSelectedItem().toString().contains("triennially")) {
                            setupfeesr = defaultpricing.getString("tsetupfee");
                            packagepricesr = defaultpricing.getString("triennially");
                            setupfeeconfsr = usdcon.getString("tsetupfee");
                            packagepriceconfsr = usdcon.getString("triennially");
                        }
                        setupfee.setText(defaultpricing.getString("prefix") + setupfeesr);
                        packageprice.setText(defaultpricing.getString("prefix") + packagepricesr);
                        // This combined "fee + price" text stays only if one of the parses below
                        // throws; otherwise it is replaced by the numeric total.
                        total.setText(defaultpricing.getString("prefix") + setupfeesr + " + " + defaultpricing.getString("prefix") + packagepricesr);
                        setupfeeconf.setText(defaultpricing.getString("prefix") + setupfeeconfsr);
                        packagepriceconf.setText(defaultpricing.getString("prefix") + packagepriceconfsr);
                        totalconf.setText("");
                        amountpayable.setText("");
                    // Parsing happens after all the text has been set, so a value that cannot be
                    // parsed still leaves the individual amounts visible while the totals stay
                    // blank.
                    setupfeeint = Float.parseFloat(setupfeesr);
                    packagepriceint = Float.parseFloat(packagepricesr);
                    totalint = setupfeeint + packagepriceint;
                    total.setText(defaultpricing.getString("prefix") + totalint);
                    setupfeeconfint = Float.parseFloat(setupfeeconfsr);
                    packagepriceconfint = Float.parseFloat(packagepriceconfsr);
                    totalconfint = setupfeeconfint + packagepriceconfint;
                    totalconf.setText(defaultpricing.getString("prefix") + totalconfint);
                    subtotal = totalint + totalconfint;
                    amountpayable.setText(defaultpricing.getString("prefix") + subtotal);
                        parsingComplete = false;

                } catch (Exception me) {
                    me.printStackTrace();
                    System.out.println("error in parsing");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Handles a new package: it records the index and product id, then rebuilds both dependent
        // lists before computing prices for the current cycle and device choice.
        packages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                setupfee.setText("0.00");
                packageprice.setText("0.00");
                total.setText("0.00");
                setupfeeconf.setText("0.00");
                packagepriceconf.setText("0.00");
                totalconf.setText("0.00");
                amountpayable.setText("0.00");
                // selectedindex must be set before the other listeners run, since they all look
                // the product up by it.
                selectedindex = position;
                packagenamesr = packagesname.get(position);
                try {
                    noofdevarray.clear();
                    JSONObject jsonObj = new JSONObject(text);
                    JSONObject products = jsonObj.getJSONObject("products");

                    JSONArray jsonArray = products.optJSONArray("product");
                    // A missing paytype or pid key throws here, before the product id is saved.
                    type=jsonArray.getJSONObject(selectedindex).getString("paytype");
                    productid = jsonArray.getJSONObject(selectedindex).getString("pid");
                    // The product id is saved to the regdata preferences on every package
                    // selection; commit writes it synchronously.
                    SharedPreferences regdata = getSharedPreferences("regdata",Context.MODE_PRIVATE);
                    SharedPreferences.Editor regeditor = regdata.edit();
                    regeditor.putString("productid",productid);
                    regeditor.commit();
                    // INVISIBLE hides the billing cycle row but keeps its space in the layout.
                    if(type.contains("free")){
                        pricinglay.setVisibility(View.INVISIBLE);
                    }
                    else{
                        pricinglay.setVisibility(View.VISIBLE);
                    }

                        JSONObject pricing = jsonArray.getJSONObject(selectedindex).getJSONObject("pricing");
                        JSONObject configoptions = jsonArray.getJSONObject(selectedindex).getJSONObject("configoptions");
                        JSONArray configoption = configoptions.optJSONArray("configoption");
                        JSONObject options = configoption.getJSONObject(0).getJSONObject("options");
                        JSONArray option = options.optJSONArray("option");
                        // The first configurable option's name becomes the heading above the
                        // device spinner.
                        configoptiontextsr = configoption.getJSONObject(0).getString("name");
                        configoptitle.setText(configoptiontextsr);
                        JSONObject usdprice =pricing.getJSONObject("USD");
                        // The device ids are collected before the billing cycles are filtered, so
                        // a failure in the cycle loop still leaves the device list filled.
                        for (int i = 0; i < option.length(); i++) {
                            JSONObject deviceid = option.getJSONObject(i);
                           String devicename = deviceid.getString("id");
                           noofdevarray.add(devicename);
                        }
                    // The cycle list is rebuilt from the fixed billingcycles order, not from the
                    // key order of the JSON; getString throws if a cycle key is missing, which
                    // ends the whole update.
                    pricingarray.clear();
                       // billing cycles whose price contains "-" are not offered
                       for(int i =0;i<billingcycles.length;i++) {
                           if(!usdprice.getString(billingcycles[i]).contains("-")) {
                               pricingarray.add(billingcycles[i]);
                           }else{
                                System.out.println("not added");
                            }
                       }
                    // Setting the adapter makes the pricing spinner report a selection, so the
                    // pricing listener runs afterwards and recomputes prices for that cycle.
                    pricingadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    pricingspinner.setAdapter(pricingadapter);
                    pricingadapter.notifyDataSetChanged();
                    noofdevicesad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    noofdevices.setAdapter(noofdevicesad);
                    noofdevicesad.notifyDataSetChanged();
                    // The device lookup here uses the previous positionnoofdevices, in the same
                    // way as in the pricing listener.
                    JSONObject pricingcon = option.getJSONObject(positionnoofdevices).getJSONObject("pricing");
                    JSONObject usdcon = pricingcon.getJSONObject("USD");
                    // getSelectedItem still reflects the pricing spinner's earlier selection until
                    // it reports the new one; the same contains order as in the other listeners
                    // applies, with semiannually tested before annually.
                    if(pricingspinner.getSelectedItem().toString().contains("monthly")){
                        setupfeesr = usdprice.getString("msetupfee");
                        packagepricesr = usdprice.getString("monthly");
                        setupfeeconfsr = usdcon.getString("msetupfee");
                        packagepriceconfsr = usdcon.getString("monthly");
                    }
                    else if(pricingspinner.getSelectedItem().toString().contains("quarterly")){
                        setupfeesr = usdprice.getString("qsetupfee");
                        packagepricesr = usdprice.getString("quarterly");
                        setupfeeconfsr = usdcon.getString("qsetupfee");
                        packagepriceconfsr = usdcon.getString("quarterly");
                    }
                    else if(pricingspinner.getSelectedItem().toString().contains("semiannually")){
                        setupfeesr = usdprice.getString("ssetupfee");
                        packagepricesr = usdprice.getString("semiannually");
                        setupfeeconfsr = usdcon.getString("ssetupfee");
                        packagepriceconfsr = usdcon.getString("semiannually");
                    }
                    else if(pricingspinner.getSelectedItem().toString().contains("annually")){
                        setupfeesr = usdprice.getString("asetupfee");
                        packagepricesr = usdprice.getString("annually");
                        setupfeeconfsr = usdcon.getString("asetupfee");
                        packagepriceconfsr = usdcon.getString("annually");
                    }
                    else if(pricingspinner.getSelectedItem().toString().contains("biennially")){
                        setupfeesr = usdprice.getString("bsetupfee");
                        packagepricesr = usdprice.getString("biennially");
                        setupfeeconfsr = usdcon.getString("bsetupfee");
                        packagepriceconfsr = usdcon.getString("biennially");
                    }
                    else if(pricingspinner.getSelectedItem().toString().contains("triennially")){
                        setupfeesr = usdprice.getString("tsetupfee");
                        packagepricesr = usdprice.getString("triennially");
                        setupfeeconfsr = usdcon.getString("tsetupfee");
                        packagepriceconfsr = usdcon.getString("triennially");
                    }
                    setupfee.setText(usdprice.getString("prefix")+setupfeesr);
                    packageprice.setText(usdprice.getString("prefix") +packagepricesr);
                    total.setText(usdprice.getString("prefix") +setupfeesr +" + "+usdprice.getString("prefix") +packagepricesr);
                    setupfeeconf.setText(usdprice.getString("prefix") +setupfeeconfsr);
                    packagepriceconf.setText(usdprice.getString("prefix") +packagepriceconfsr);
                    totalconf.setText("");
                    amountpayable.setText("");
                    // Same float totals as the other listeners, here using the prefix of this
                    // product's own USD pricing.
                    setupfeeint = Float.parseFloat(setupfeesr);
                    packagepriceint = Float.parseFloat(packagepricesr);
                    totalint = setupfeeint + packagepriceint;
                    total.setText(usdprice.getString("prefix") + totalint);
                    setupfeeconfint = Float.parseFloat(setupfeeconfsr);
                    packagepriceconfint = Float.parseFloat(packagepriceconfsr);
                    totalconfint = setupfeeconfint + packagepriceconfint;
                    totalconf.setText(usdprice.getString("prefix") + totalconfint);
                    subtotal = totalint + totalconfint;
                    amountpayable.setText(usdprice.getString("prefix") + subtotal);
                    // getString on the option's USD pricing throws if it has no key for the
                    // selected cycle, but every field has already been set by then.
                    System.out.println("Total Price:" + usdcon.getString(pricingspinner.getSelectedItem().toString()));
                    parsingComplete =false;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("error in parsing package");
                }
                // The pricing adapter is attached again even when the try block failed, so the
                // spinner always reflects whatever pricingarray now holds.
                pricingadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                pricingspinner.setAdapter(pricingadapter);
                pricingadapter.notifyDataSetChanged();
                // The device row is hidden when the list ended up empty, which is also the case
                // when parsing failed before the option loop, because the list was cleared at the
                // start.
                if(noofdevicesad.getCount() == 0){
                    nodevlay.setVisibility(View.INVISIBLE);
                }else{
                    nodevlay.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Starts true and is set to false at the end of each successful parse of the catalogue.
     */
    public volatile boolean parsingComplete = true;
    /**
     * Downloads the product catalogue in the background and, back on the main thread, fills the
     * package names and attaches the package adapter.
     */
    private void parser() {
        class HttpGetAsyncTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Clearing text first means a failed request leaves it empty, so onPostExecute's
                // JSON parse throws and the package list stays empty.
                text = "";
                reader=null;
                try {
                    System.out.println("sending data");
                    URL url = new URL("http://billing.example/includes/api.php?action=getproducts&accesskey=ACCESS_KEY&responsetype=json&username=api&password=API_PASSWORD");
                    System.out.println("url executed");
                    URLConnection conn = url.openConnection();
                    System.out.println("connecting");
                    // Requesting the output stream with output enabled sends the request as a
                    // POST; nothing is written, so all parameters come from the query string.
                    conn.setDoOutput(true);
                    System.out.println("connecting1");
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    System.out.println("connecting2");
                    System.out.println("data passed");
                    // The whole reply is read line by line and rejoined with newline characters
                    // into text.
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    System.out.println("reading server response");
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    text = sb.toString();
                    System.out.println("response is:" + text);
                }
                 catch (Exception e) {
                    System.out.println("error in sending data");
                }
                finally {
                    // The close sits in its own try because reader is still null when the
                    // connection fails before the reader is created.
                    try{reader.close();}
                    catch(Exception ex) {}
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // Runs on the main thread, so it can change the adapter's list and the spinner
                    // directly.
                    JSONObject jsonObj = new JSONObject(text);
                    JSONObject products = jsonObj.getJSONObject("products");
                    JSONArray jsonArray = products.optJSONArray("product");
                    // Only package names are kept here; the other listeners look the product up
                    // again by index in the same stored JSON, so the spinner position and the
                    // array index must stay in step.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String packagename = jsonObject.getString("name");
                        packagesname.add(packagename);
                    }
                    parsingComplete = false;
                } catch (Exception me) {
                    me.printStackTrace();
                    System.out.println("error in parsing");
                }
                // The adapter is attached even when parsing failed, and attaching it makes the
                // package spinner report its first entry, which starts the chain of listener
                // updates.
                packageadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                packages.setAdapter(packageadapter);
                packageadapter.notifyDataSetChanged();
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute();
    }
    /**
     * Posts an add-order request and, on success, either accepts the order at once or opens the
     * credit card screen, depending on the invoice id in the reply.
     */
    private void addorder(){
        class HttpGetAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                System.out.println("gettext begining");
                try {
                    System.out.println("encoding");
                    // The body is built on the UI thread from the current fields; if any value is
                    // null the encoding throws, and data keeps only the part built before the
                    // failure.
                    data = URLEncoder.encode("clientid", "UTF-8")
                            + "=" + URLEncoder.encode(clientid, "UTF-8");
                    data += "&" + URLEncoder.encode("pid", "UTF-8")
                            + "=" + URLEncoder.encode(productid, "UTF-8");
                   data +=  "&" + URLEncoder.encode("billingcycle", "UTF-8")
                            + "=" + URLEncoder.encode(billingcycle, "UTF-8");
                    data += "&" + URLEncoder.encode("paymentmethod", "UTF-8")
                            + "=" + URLEncoder.encode(paymentmethodsr, "UTF-8");
                    // configoptions is always sent empty, so the chosen device option is not part
                    // of the order body.
                    data += "&" + URLEncoder.encode("configoptions", "UTF-8")
                            + "=" + URLEncoder.encode("", "UTF-8");
                    data += "&" + URLEncoder.encode("clientip", "UTF-8")
                            + "=" + URLEncoder.encode(clientip, "UTF-8");

                } catch (Exception ex) {
                    System.out.println("exception in encoding on line ");
                }
                System.out.println("encoding done"+data);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                text = "";
                BufferedReader reader=null;
                try {
                    System.out.println("sending data");
                    URL url = new URL("http://billing.example/includes/api.php?action=addorder&accesskey=ACCESS_KEY&responsetype=xml&username=api&password=API_PASSWORD");
                    System.out.println("url executed");
                    URLConnection conn = url.openConnection();
                    System.out.println("connecting");
                    // With output enabled, writing the form body below makes this a POST of data.
                    conn.setDoOutput(true);
                    System.out.println("connecting1");
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    System.out.println("connecting2");
                    // flush pushes the body out before getInputStream is called to read the reply.
                    wr.write(data);
                    wr.flush();
                    System.out.println("data passed");
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    System.out.println("reading server response");
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    text = sb.toString();
                    System.out.println("response is:" + text);
                }
                catch (Exception e) {
                    System.out.println("error in sending data");
                }
                finally {
                    try{reader.close();}
                    catch(Exception ex) {}
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The reply is judged successful by a plain substring test on the whole text
                // before it is parsed as XML.
                if(text.contains("success")){
                try{
                                        // The reply is parsed as XML with the platform's default
                                        // charset, since getBytes is called without one.
                                        InputStream is = new ByteArrayInputStream(text.getBytes());
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(is);
                    Element element=doc.getDocumentElement();
                    element.normalize();
                    NodeList nList = doc.getElementsByTagName("result");
                    // The loop runs once per result element, but each pass reads the first
                    // matching values under the root, so every pass shows the same toast and
                    // writes the same ids.
                    for(int i=0; i<nList.getLength();i++){
                        System.out.println(getValue("result",element));
                        Toast.makeText(getApplicationContext(),getValue("result",element)+". "+getValue("orderid",element),Toast.LENGTH_SHORT).show();
                        // getValue throws if the reply has no orderid or invoiceid element, which
                        // skips the preference write below.
                        orderid = getValue("orderid",element);
                        invoiceid = getValue("invoiceid",element);
                        // The order and invoice ids are saved to the regdata preferences, so other
                        // screens can read them after this one is left.
                        SharedPreferences regdata = getSharedPreferences("regdata",Context.MODE_PRIVATE);
                        SharedPreferences.Editor regeditor = regdata.edit();
                        regeditor.putString("orderid",orderid);
                        regeditor.putString("invoiceid",invoiceid);
                        regeditor.commit();
                        System.out.println("written in shared preference");
                        Node node = nList.item(i);
                        if(node.getNodeType() == Node.ELEMENT_NODE){

                        }
                    }
                }catch(Exception ex){
                    System.out.println("error in displaying ");
                }
                    // an invoice id of "0" means nothing is due, so the order is accepted directly
                    if(invoiceid.equals("0")){
                        acceptorder();
                    }
                    else{
                        // Any other invoice id, including the initial empty string when parsing
                        // failed, opens the credit card screen.
                        Intent intent = new Intent(Products.this,CreditCard.class);
                        startActivity(intent);
                    }
            }else{
                    // On failure, the result and message elements of the reply are shown in a
                    // toast; a reply that is not XML only prints an error.
                    try{
                                                InputStream is = new ByteArrayInputStream(text.getBytes());
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(is);
                        Element element=doc.getDocumentElement();
                        element.normalize();
                        NodeList nList = doc.getElementsByTagName("result");
                        for(int i=0; i<nList.getLength();i++){
                            System.out.println(getValue("result",element));
                            Toast.makeText(getApplicationContext(),getValue("result",element)+". "+getValue("message",element),Toast.LENGTH_SHORT).show();
                            Node node = nList.item(i);
                            if(node.getNodeType() == Node.ELEMENT_NODE){

                            }
                        }
                    }catch(Exception ex){
                        System.out.println("error "); }
                }

            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute();

    }
    /**
     * Asks the server to accept the order in orderid, with automatic setup and e-mail both
     * requested, and shows the outcome in a toast.
     */
    private void acceptorder(){
        class HttpGetAsyncTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                System.out.println("gettext begining");
                try {
                    System.out.println("encoding");
                    // orderid comes from the add-order reply that led to this call.
                    data = URLEncoder.encode("orderid", "UTF-8")
                            + "=" + URLEncoder.encode(orderid, "UTF-8");
                    data += "&" + URLEncoder.encode("autosetup", "UTF-8")
                            + "=" + URLEncoder.encode("true", "UTF-8");
                    data += "&" + URLEncoder.encode("sendemail", "UTF-8")
                            + "=" + URLEncoder.encode("true", "UTF-8");
                } catch (Exception ex) {
                    System.out.println("exception in encoding on line ");
                }
                System.out.println("encoding done"+data);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                text = "";
                BufferedReader reader=null;
                try {
                    System.out.println("sending data");
                    // Like addorder, the action and credentials travel in the query string and the
                    // form body is written as a POST.
                    URL url = new URL("http://billing.example/includes/api.php?action=acceptorder&accesskey=ACCESS_KEY&responsetype=xml&username=api&password=API_PASSWORD");
                    System.out.println("url executed");
                    URLConnection conn = url.openConnection();
                    System.out.println("connecting");
                    conn.setDoOutput(true);
                    System.out.println("connecting1");
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    System.out.println("connecting2");
                    wr.write(data);
                    wr.flush();
                    System.out.println("data passed");
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    System.out.println("reading server response");
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    text = sb.toString();
                    System.out.println("response is:" + text);
                }
                catch (Exception e) {
                    System.out.println("error in sending data");
                }
                finally {
                    try{reader.close();}
                    catch(Exception ex) {}
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                  // As in addorder, success is a substring test on the raw reply before any XML
                  // parsing.
                  if(text.contains("success")){
                    try{
                                                InputStream is = new ByteArrayInputStream(text.getBytes());
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(is);
                        Element element=doc.getDocumentElement();
                        element.normalize();
                        NodeList nList = doc.getElementsByTagName("result");
                        for(int i=0; i<nList.getLength();i++){
                            System.out.println(getValue("result",element));
                            // The empty string in front turns a null value from getValue into the
                            // text "null" instead of failing.
                            Toast.makeText(getApplicationContext(),""+getValue("result",element),Toast.LENGTH_SHORT).show();
                            Node node = nList.item(i);
                            if(node.getNodeType() == Node.ELEMENT_NODE){

                            }
                        }
                    }catch(Exception ex){
                        System.out.println("error in displaying "); }
                }else{
                    // The failure branch shows the result and message elements, as addorder does.
                    try{
                                                InputStream is = new ByteArrayInputStream(text.getBytes());
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(is);
                        Element element=doc.getDocumentElement();
                        element.normalize();
                        NodeList nList = doc.getElementsByTagName("result");
                        for(int i=0; i<nList.getLength();i++){
                            System.out.println(getValue("result",element));
                            Toast.makeText(getApplicationContext(),getValue("result",element)+". "+getValue("message",element),Toast.LENGTH_SHORT).show();
                            Node node = nList.item(i);
                            if(node.getNodeType() == Node.ELEMENT_NODE){

                            }
                        }
                    }catch(Exception ex){
                        System.out.println("error "); }
                }
            }
        }
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute();
    }
    /**
     * Returns the text of the first element with the given tag anywhere below element, read as the
     * value of that element's first child. If the tag is absent, item(0) is null and the call
     * throws; if the element is empty, the value is null. All callers run it inside a try that
     * absorbs these failures.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node.getNodeValue();
    }
}
