// Stand-in for the Play Store's in-app billing service (the bound service
// "com.android.vending.billing.IInAppBillingService" that the Play Billing library 4.0.0 talks to): there
// is no Play Store here. It answers the calls the library makes, by their transaction codes: billing is
// supported, the product details are those of the catalogue it is given (one SkuDetails JSON a line,
// '#' comments), nothing is owned, and a buy request is answered ITEM_UNAVAILABLE: this store sells
// nothing, every purchase stays unpaid.
package com.altevo.stubs.google;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class BillingServiceStandIn extends Binder {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_PURCHASES_EXTRA_PARAMS = 11;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int OK = 0;
    private static final int ITEM_UNAVAILABLE = 4;

    private final List<JSONObject> catalogue = new ArrayList<>();

    public BillingServiceStandIn(File catalogueFile) throws IOException {
        for (String line : Files.readAllLines(catalogueFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            try {
                catalogue.add(new JSONObject(line));
            } catch (JSONException e) {
                throw new IOException(catalogueFile + ": " + e.getMessage());
            }
        }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != IS_BILLING_SUPPORTED && code != GET_BUY_INTENT_EXTRA_PARAMS && code != GET_PURCHASES_EXTRA_PARAMS
                && code != GET_SKU_DETAILS_EXTRA_PARAMS) return false;
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // API version
        data.readString(); // package
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeNoException();
            reply.writeInt(OK);
            return true;
        } else if (code == GET_SKU_DETAILS_EXTRA_PARAMS) {
            String type = data.readString();
            ArrayList<String> asked = readBundle(data).getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            for (JSONObject product : catalogue)
                if (type.equals(product.optString("type")) && asked != null && asked.contains(product.optString("productId")))
                    details.add(product.toString());
            answer.putStringArrayList("DETAILS_LIST", details);
        } else if (code == GET_PURCHASES_EXTRA_PARAMS) {
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        } else {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
        }
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }
}
