// Stand-in for the Google Analytics hit builders: a hit is a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder {
		protected final Map<String, String> fields = new HashMap<String, String>();

		public Map<String, String> build() {
			return new HashMap<String, String>(fields);
		}
	}

	public static class AppViewBuilder extends HitBuilder {
		public AppViewBuilder() {
			fields.put("type", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder {
		public EventBuilder() {
			fields.put("type", "event");
		}

		/**
		 * Stored under the plain key category. The real builder uses the protocol parameter &ec.
		 */
		public EventBuilder setCategory(String category) {
			fields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			fields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			fields.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			fields.put("value", Long.toString(value));
			return this;
		}
	}
}
