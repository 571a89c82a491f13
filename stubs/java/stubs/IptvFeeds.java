/*
 * Stand-in for the IPTV feeds, http(s)://<clienturl>/feeds/iptv.php: answers getallchannels,
 * getchannel, getepgs and getclientinfo from stubs/data/channels.json and clients.json, in the
 * shapes that the app's parsers read. A client without a product gets no <products>.
 */
package stubs;

import java.time.LocalDate;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class IptvFeeds implements StubServer.Api {
	/** The client fields that getclientinfo sends inside <client>, in the app's order. */
	static final String[] CLIENT_FIELDS = {"firstname", "lastname", "companyname", "email", "address1", "address2",
			"city", "state", "postcode", "countrycode", "countryname", "phonenumber"};

	public String answer(Map<String, String> params, String host) throws Exception {
		JSONArray channels = new JSONObject(StubServer.data("channels.json")).getJSONArray("channels");
		String action = params.get("action");
		if ("getallchannels".equals(action)) {
			JSONArray list = new JSONArray();
			for (int i = 0; i < channels.length(); i++) {
				JSONObject channel = channels.getJSONObject(i);
				JSONObject item = new JSONObject();
				for (String key : new String[] {"id", "name", "description", "hls_url", "sd_image", "playback_type"}) {
					item.put(key, channel.get(key));
				}
				item.put("title", channel.get("name"));
				item.put("feed_url", "http://" + host + "/feeds/iptv.php?action=getchannel&id=" + channel.get("id")
						+ "&mac=" + params.get("mac"));
				list.put(item);
			}
			return new JSONObject().put("categories", new JSONObject().put("category", list)).toString();
		}
		if ("getchannel".equals(action)) {
			JSONArray items = new JSONArray();
			JSONObject channel = find(channels, "id", params.get("id"));
			if (channel != null) {
				items = channel.getJSONArray("items");
			}
			return new JSONObject().put("feed", new JSONObject().put("item", items)).toString();
		}
		if ("getepgs".equals(action)) {
			return guide(channels, params.get("date"), host);
		}
		if ("getclientinfo".equals(action)) {
			JSONObject client = find(new JSONObject(StubServer.data("clients.json")).getJSONArray("clients"), "mac", params.get("mac"));
			if (client == null) {
				return "<whmcsapi><result>error</result><message>Client Not Found</message></whmcsapi>";
			}
			StringBuilder xml = new StringBuilder("<whmcsapi><result>success</result><client>");
			for (String field : CLIENT_FIELDS) {
				xml.append(element(field, client.getString(field)));
			}
			xml.append("</client><stats>").append(element("creditbalance", client.getString("creditbalance"))).append("</stats>");
			if (client.has("product")) {
				xml.append("<products><product>").append(element("name", client.getString("product")));
				xml.append(element("groupname", client.getString("groupname"))).append("</product></products>");
			}
			return xml.append("</whmcsapi>").toString();
		}
		return new JSONObject().put("result", "error").put("message", "Unknown action").toString();
	}

	/**
	 * The day's guide: 48 half-hour slots per channel. A slot that the channel's "guide" announces
	 * gets its name and description, and a recorded one an mp4 of that date; the others have
	 * null names and the channel's live stream.
	 */
	private static String guide(JSONArray channels, String date, String host) throws Exception {
		String[] ymd = date.split("-");
		LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
		JSONArray list = new JSONArray();
		for (int i = 0; i < channels.length(); i++) {
			JSONObject channel = channels.getJSONObject(i);
			JSONObject announced = channel.getJSONObject("guide");
			JSONArray programs = new JSONArray();
			for (int slot = 0; slot < 48; slot++) {
				String start = time(slot);
				JSONObject program = new JSONObject()
						.put("@attributes", new JSONObject().put("start", start).put("end", time(slot + 1)))
						.put("live_name", JSONObject.NULL).put("live_description", JSONObject.NULL)
						.put("hls_url", channel.get("hls_url"));
				JSONObject show = announced.optJSONObject(start);
				if (show != null) {
					program.put("live_name", show.get("name")).put("live_description", show.get("description"));
					if (show.optBoolean("recorded")) {
						program.put("hls_url", "http://" + host + "/vod/" + channel.get("id") + "/" + day + "/"
								+ start.replace(":", "") + ".mp4");
					}
				}
				programs.put(program);
			}
			list.put(new JSONObject().put("id", channel.get("id")).put("name", channel.get("name"))
					.put("sd_image", channel.get("sd_image")).put("hls_url", channel.get("hls_url"))
					.put("programs", new JSONObject().put("program", programs)));
		}
		return new JSONObject().put("categories", new JSONObject().put("category", list)).toString();
	}

	private static String time(int slot) {
		return String.format("%02d:%02d", slot / 2 % 24, slot % 2 * 30);
	}

	static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}
}
