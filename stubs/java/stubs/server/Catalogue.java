// Stand-in data: the product catalogue (stubs/data/stubs/catalogue.json) that the SDK server
// stand-in sells and the Play billing stand-in prices. Each entry: waProductId, channelProductId,
// productName, defaultAmountMicro, defaultCurrency, virtualCoinAmount, virtualCurrency.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Catalogue {
    private static List<JSONObject> products;

    private Catalogue() {
    }

    public static synchronized List<JSONObject> products() {
        if (products == null) {
            try (InputStream in = Catalogue.class.getResourceAsStream("/stubs/catalogue.json")) {
                JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                products = list;
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalogue unreadable", e);
            }
        }
        return products;
    }

    /** The entry of a WA product id or of a channel product id, or null. */
    public static JSONObject find(String productId) {
        for (JSONObject product : products()) {
            if (product.optString("waProductId").equals(productId)
                    || product.optString("channelProductId").equals(productId)) {
                return product;
            }
        }
        return null;
    }
}
