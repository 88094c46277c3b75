package tz.co.soka.app.utils;

import java.util.ArrayList;

import tz.co.soka.app.model.AdsModel;

/**
 * The banners last fetched by MainActivity, shared app-wide.
 */
public class ChangeAds {

    public static final ArrayList<AdsModel> adsUrl = new ArrayList<>();
}
