/*
 * Contract for a host that supplies a JSONObject through getData.
 */
package tz.co.soka.app.fragment;

import org.json.JSONObject;

public interface DataCallback {
    JSONObject getData();

}
