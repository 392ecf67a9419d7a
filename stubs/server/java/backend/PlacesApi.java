package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's back-end server (see Server): places. The cities of a country (HomeFragment's city
 * picker), whether a city is known (HomeFragment at start), the localities of a city (for the location
 * picker), the search box's type-ahead (HomeFragment, HomeSearch), and Google's reverse geocoder as
 * SplashActivity and SearchListing read it, answered from the seed's cities and localities.
 */
final class PlacesApi {
    private PlacesApi() {
    }

    static void register(Router r) {
        r.register("GET", "/api/v1/city", PlacesApi::cities);
        r.register("GET", "/api/v1/city/locations", PlacesApi::localities);
        r.register("GET", "/api/v1/location/exist", PlacesApi::exists);
        r.register("GET", "/api/v1/location", PlacesApi::typeAhead);
        r.register("GET", "/maps/api/geocode/json", PlacesApi::geocode);
    }

    /** The seed's city of that name (any case), or null. */
    static JSONObject city(String name) {
        for (JSONObject c : Store.all("cities")) {
            if (c.optString("name").equalsIgnoreCase(name.trim())) {
                return c;
            }
        }
        return null;
    }

    /** {data: [city names]} of the country, in seed order. */
    static JSONObject cities(Request r) throws JSONException {
        JSONArray names = new JSONArray();
        for (JSONObject c : Store.all("cities")) {
            if (c.optString("country").equalsIgnoreCase(r.q("country").trim())) {
                names.put(c.optString("name"));
            }
        }
        return Reply.list(names, "No record Found!");
    }

    /** {data: [{_id, name, city, country, loc:[lat, lng]}]}: the localities of a city. */
    static JSONObject localities(Request r) throws JSONException {
        JSONObject c = city(r.q("city"));
        JSONArray out = new JSONArray();
        if (c != null) {
            JSONArray locs = c.getJSONArray("localities");
            for (int i = 0; i < locs.length(); i++) {
                JSONObject l = locs.getJSONObject(i);
                out.put(new JSONObject().put("_id", l.getString("_id")).put("name", l.getString("name"))
                        .put("city", c.getString("name")).put("country", c.getString("country")).put("loc", l.get("loc")));
            }
        }
        return Reply.list(out, "No record Found!");
    }

    /**
     * "Already Exist!" with {city, country, loc:[lat, lng]} when the city is known (in that country, if one is
     * given); "No record Found!" otherwise. HomeFragment acts on exactly these two messages.
     */
    static JSONObject exists(Request r) throws JSONException {
        JSONObject c = city(r.q("city"));
        String country = r.q("country").trim();
        if (c == null || (!country.isEmpty() && !c.getString("country").equalsIgnoreCase(country))) {
            return Reply.of(400, "No record Found!");
        }
        return Reply.ok("Already Exist!", new JSONObject().put("city", c.getString("name"))
                .put("country", c.getString("country")).put("loc", c.get("loc")));
    }

    /**
     * Type-ahead: data is a list of one-key objects, type to [{id, name}]. The app opens the restaurant for
     * "outlet", searches the cuisine id for "cuisine" and the tag id for any other type ("tag").
     */
    static JSONObject typeAhead(Request r) throws JSONException {
        String text = r.q("searchTxt").trim().toLowerCase();
        JSONObject c = city(r.q("city"));
        List<JSONObject> restaurants = new ArrayList<>();
        for (JSONObject x : Store.all("restaurants")) {
            if (c == null || x.optString("city").equalsIgnoreCase(c.getString("name"))) {
                restaurants.add(x);
            }
        }
        JSONArray outlets = new JSONArray(), cuisines = new JSONArray(), tags = new JSONArray();
        if (!text.isEmpty()) {
            for (JSONObject x : restaurants) {
                if (x.optString("name").toLowerCase().contains(text)) {
                    outlets.put(RestaurantsApi.idName(x));
                }
            }
            matchUsed(text, "cuisines", restaurants, cuisines);
            matchUsed(text, "tags", restaurants, tags);
        }
        JSONArray data = new JSONArray();
        String[] types = {"outlet", "cuisine", "tag"};
        JSONArray[] found = {outlets, cuisines, tags};
        for (int i = 0; i < types.length; i++) {
            if (found[i].length() > 0) {
                data.put(new JSONObject().put(types[i], found[i]));
            }
        }
        return Reply.list(data, "No record Found!");
    }

    /** The entries of a lookup collection whose name contains the text and that some restaurant uses. */
    private static void matchUsed(String text, String collection, List<JSONObject> restaurants, JSONArray out)
            throws JSONException {
        for (JSONObject e : Store.all(collection)) {
            if (!e.optString("name").toLowerCase().contains(text)) {
                continue;
            }
            for (JSONObject x : restaurants) {
                if (RestaurantsApi.has(x, collection, e.getString("_id"))) {
                    out.put(RestaurantsApi.idName(e));
                    break;
                }
            }
        }
    }

    /**
     * Google's reverse geocoding answer for latlng=LAT,LNG: the nearest seeded locality (within 100 km) as
     * sublocality, its city as locality, and the country; else ZERO_RESULTS.
     */
    static JSONObject geocode(Request r) throws JSONException {
        JSONObject empty = new JSONObject().put("results", new JSONArray()).put("status", "ZERO_RESULTS");
        String[] ll = r.q("latlng").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            return empty.put("status", "INVALID_REQUEST");
        }
        JSONObject bestCity = null, bestPlace = null;
        double best = 100;
        for (JSONObject c : Store.all("cities")) {
            JSONArray locs = c.getJSONArray("localities");
            for (int i = 0; i < locs.length(); i++) {
                JSONArray p = locs.getJSONObject(i).getJSONArray("loc");
                double d = km(lat, lng, p.getDouble(0), p.getDouble(1));
                if (d < best) {
                    best = d;
                    bestCity = c;
                    bestPlace = locs.getJSONObject(i);
                }
            }
        }
        if (bestPlace == null) {
            return empty;
        }
        String area = bestPlace.getString("name"), city = bestCity.getString("name"), country = bestCity.getString("country");
        JSONArray parts = new JSONArray()
                .put(component(area, "sublocality", "sublocality_level_1", "political"))
                .put(component(city, "locality", "political"))
                .put(component(country, "country", "political"));
        JSONObject result = new JSONObject().put("address_components", parts)
                .put("formatted_address", area + ", " + city + ", " + country)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng)))
                .put("types", new JSONArray().put("sublocality").put("political"));
        return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK");
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        JSONArray t = new JSONArray();
        for (String s : types) {
            t.put(s);
        }
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
