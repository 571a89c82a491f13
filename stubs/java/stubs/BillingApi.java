/*
 * Stand-in for the billing API, /includes/api.php (http(s)://billing.example, and https://<clienturl>
 * for updateclient): getproducts from stubs/data/products.json, addorder, acceptorder and
 * updateclient against the clients of stubs/data/clients.json, in the XML that the app reads.
 * capturepayment answers unpaid, unless a test's own call has set the system property
 * stubs.paid to true.
 */
package stubs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class BillingApi implements StubServer.Api {
	private static final String[] CYCLES = {"monthly", "quarterly", "semiannually", "annually", "biennially", "triennially"};
	private final Map<String, String> orders = new HashMap<String, String>();
	private final Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
	private int lastorder = 0;
	private int lastinvoice = 0;

	public synchronized String answer(Map<String, String> params, String host) throws Exception {
		String action = params.get("action");
		if ("getproducts".equals(action)) {
			return StubServer.data("products.json");
		}
		JSONArray clients = new JSONObject(StubServer.data("clients.json")).getJSONArray("clients");
		if ("addorder".equals(action)) {
			if (IptvFeeds.find(clients, "clientid", params.get("clientid")) == null) {
				return error(action, "Client ID Not Found");
			}
			JSONArray products = new JSONObject(StubServer.data("products.json")).getJSONObject("products").getJSONArray("product");
			JSONObject product = IptvFeeds.find(products, "pid", params.get("pid"));
			if (product == null) {
				return error(action, "Product ID Not Found");
			}
			String orderid = String.valueOf(++lastorder);
			String invoiceid = cost(product, params.get("billingcycle")) > 0 ? String.valueOf(++lastinvoice) : "0";
			orders.put(orderid, invoiceid);
			return success(action, IptvFeeds.element("orderid", orderid) + IptvFeeds.element("invoiceid", invoiceid));
		}
		if ("acceptorder".equals(action)) {
			return orders.containsKey(params.get("orderid")) ? success(action, "") : error(action, "Invalid Order ID");
		}
		if ("updateclient".equals(action)) {
			if (IptvFeeds.find(clients, "clientid", params.get("clientid")) == null) {
				return error(action, "Client ID Not Found");
			}
			cards.put(params.get("clientid"), params);
			return success(action, IptvFeeds.element("clientid", params.get("clientid")));
		}
		if ("capturepayment".equals(action)) {
			return Boolean.getBoolean("stubs.paid") ? success(action, "") : error(action, "Payment Attempt Failed");
		}
		return error(String.valueOf(action), "Unknown action");
	}

	/** Setup fee and price of the billing cycle asked for (the first one offered if none), in USD. */
	private static float cost(JSONObject product, String cycle) throws Exception {
		if (product.getString("paytype").equals("free")) {
			return 0;
		}
		JSONObject usd = product.getJSONObject("pricing").getJSONObject("USD");
		for (String offered : CYCLES) {
			if (cycle == null && !usd.getString(offered).contains("-")) {
				cycle = offered;
			}
		}
		return Float.parseFloat(usd.getString(cycle.charAt(0) + "setupfee")) + Float.parseFloat(usd.getString(cycle));
	}

	private static String success(String action, String fields) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><whmcsapi><action>" + action + "</action><result>success</result>"
				+ fields + "</whmcsapi>";
	}

	private static String error(String action, String message) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><whmcsapi><action>" + action + "</action><result>error</result>"
				+ IptvFeeds.element("message", message) + "</whmcsapi>";
	}
}
