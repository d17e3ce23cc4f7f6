/*
 * Parses a shipment tracking response into an express company and serial number, plus a trace made
 * of a header, a footer and a list of intermediate steps. toObject builds every container object
 * before reading any JSON. It then fills express from "express_info" and the trace parts from the
 * "trace" object, with Gson mapping each step. Callers can therefore dereference express, trace,
 * header, footer and traces without null checks; only the String fields inside them may be null.
 */
package cc.fenvetia.communitydoctor.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsEntity {
	public int error;
	public Express express;
	public Trace trace;

	public static LogisticsEntity toObject(String json) {
		LogisticsEntity logisticsEntity = new LogisticsEntity();
		// These allocations sit outside the try, so even unparseable text returns a fully built
		// but empty structure.
		logisticsEntity.express = new Express();
		logisticsEntity.trace = new Trace();
		logisticsEntity.trace.header = new Trace.StartHeader();
		logisticsEntity.trace.footer = new Trace.Footer();
		logisticsEntity.trace.traces = new ArrayList<Trace.Traces>();
		try {

			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("error")) {
				logisticsEntity.error = jsonObject.getInt("error");
			}
			if (jsonObject.has("express_info")) {
				JSONObject expressObject = jsonObject.getJSONObject("express_info");
				// Both keys are read with getString and no has() check. An "express_info" missing
				// either one throws, and the catch then skips the whole "trace" section.
				logisticsEntity.express.express_serial_number = expressObject.getString("express_serial_number");
				logisticsEntity.express.express_company_name = expressObject.getString("express_company_name");
			}
			if (jsonObject.has("trace")) {

				JSONObject traceObject = jsonObject.getJSONObject("trace");
				// The trace parts are read footer, then traces, then header. A missing key inside
				// footer aborts before traces and header are filled, leaving an empty list and a
				// header with null fields.
				if (traceObject.has("footer")) {
					JSONObject footerObject = traceObject.getJSONObject("footer");
					logisticsEntity.trace.footer.footer = footerObject.getString("footer");
					logisticsEntity.trace.footer.accept_time = footerObject.getString("accept_time");
					logisticsEntity.trace.footer.tag = footerObject.getString("tag");
				}
				if (traceObject.has("traces")) {
					JSONArray array = traceObject.getJSONArray("traces");
					// One Gson instance serves every step, mapping "tag", "accept_time" and
					// "accept_station" onto Trace.Traces by name.
					Gson gson = new Gson();
					for (int i = 0; i < array.length(); i++) {
						Trace.Traces traces = gson.fromJson(array.getString(i), Trace.Traces.class);
						logisticsEntity.trace.traces.add(traces);
					}

				}
				if (traceObject.has("header")) {
					JSONObject headerObject = traceObject.getJSONObject("header");
					logisticsEntity.trace.header.header = headerObject.getString("header");
					logisticsEntity.trace.header.accept_time = headerObject.getString("accept_time");
					logisticsEntity.trace.header.tag = headerObject.getString("tag");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return logisticsEntity;
	}

	public static class Express implements Serializable {
		private static final long serialVersionUID = -3449886607598759118L;

		public String express_serial_number;
		public String express_company_name;
	}

	public static class Trace implements Serializable {
		private static final long serialVersionUID = 5974761276141619690L;

		public Footer footer;
		public StartHeader header;
		public List<Traces> traces;

		public static class Traces implements Serializable {
			private static final long serialVersionUID = 6654070239322402439L;

			public String tag;
			public String accept_time;
			public String accept_station;
		}

		public static class StartHeader implements Serializable {
			private static final long serialVersionUID = -8857163064393950852L;

			public String header;
			public String accept_time;
			public String tag;
		}

		public static class Footer implements Serializable {
			private static final long serialVersionUID = -4525291483195656481L;

			public String footer;
			public String accept_time;
			public String tag;
		}
	}
}
