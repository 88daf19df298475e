// Plain stand-in for Google Analytics' hit builders (the analytics service is not rebuilt).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mHit = new LinkedHashMap<>();

        public EventBuilder setCategory(String category) {
            // Plain key names, unlike Google Analytics' builder, which stores its own parameter
            // keys and an event hit type.
            mHit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mHit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mHit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mHit.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }
}
