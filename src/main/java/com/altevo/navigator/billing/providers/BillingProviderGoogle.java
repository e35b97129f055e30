/*
 * Adapts the Google Play Billing client to the app's provider contract. It connects to Play, loads
 * owned purchases and product details, starts purchase flows, checks purchase signatures, and
 * acknowledges or consumes purchases. Each Play response code is turned into one of the listener's
 * result enums and passed on along with the raw code. A single BillingClient is built in the
 * constructor with this object as its purchases-updated listener, so new purchases arrive through
 * onPurchasesUpdated rather than as the return of purchaseProduct. The connected flag is written
 * by the connection callbacks and read by getProviderStatus; the query and purchase methods don't
 * check it.
 */
package com.altevo.navigator.billing.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.altevo.navigator.Log;
import com.altevo.navigator.billing.BillingManager;
import com.altevo.navigator.billing.purchases.PurchasableItem;
import com.altevo.navigator.billing.purchases.PurchasedItem;
import com.altevo.navigator.utils.Flavors;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

public class BillingProviderGoogle implements BillingProviderInterface, PurchasesUpdatedListener {

    /**
     * Receives every outcome this provider reports, from both the synchronous and the asynchronous
     * paths.
     */
    private final BillingProviderListener mListener;
    private final BillingClient mBillingClient;
    /**
     * True only after a setup callback with OK and until a disconnect callback. It starts false,
     * so status reads NOT_CONNECTED until connect succeeds.
     */
    private boolean mBillingClientConnected = false;
    private final Log mLog;

    public BillingProviderGoogle(Context context, BillingProviderListener listener) {
        mListener = listener;

        mLog = Log.getInstance();

        // enablePendingPurchases lets Play report purchases that are not yet paid.
        // onPurchasesUpdated later drops those by purchase state.
        mBillingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        mLog.dump("BillingProviderGoogle: listener set");
    }

    @Override
    public BillingProviderInterface.BillingStatus getProviderStatus() {
        // Never returns NOT_AVAILABLE. A setup result other than OK leaves the flag as it was.
        return mBillingClientConnected ? BillingProviderInterface.BillingStatus.AVAILABLE : BillingProviderInterface.BillingStatus.NOT_CONNECTED;
    }

    @Override
    public void connect(Context context, boolean updateReloadPreferences) {
        mLog.dump("BillingProviderGoogle: starting client connection");

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                switch (billingResult.getResponseCode()) {

                    case BillingClient.BillingResponseCode.OK:
                        // Billing is available
                        mBillingClientConnected = true;
                        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.SUCCESS, billingResult.getResponseCode());
                        break;

                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.TIMEOUT, billingResult.getResponseCode());
                        break;

                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.CURRENTLY_UNAVAILABLE, billingResult.getResponseCode());
                        break;

                    // This is the only code mapped to PERMANENTLY_UNAVAILABLE; any code not listed
                    // becomes FAILED.
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.PERMANENTLY_UNAVAILABLE, billingResult.getResponseCode());
                        break;

                    default:
                        mListener.onConnectFinished(context, BillingProviderListener.ConnectResult.FAILED, billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag. The listener is not told, and nothing here restarts the
                // connection.
                mBillingClientConnected = false;
            }
        });
    }

    @Override
    public void getPurchasedItems(Context context, PurchasableItem.Type billingType) {

        // queryPurchases hands back its result directly, so the listener is called before this
        // method returns.
        Purchase.PurchasesResult purchasesResult;

        if (billingType == PurchasableItem.Type.INAPP) {
            purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        }
        else if (billingType == PurchasableItem.Type.SUBSCRIPTION) {
            purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        }
        else {
            // A type other than INAPP or SUBSCRIPTION fails at once, without querying Play.
            mListener.onGetPurchasedProductsFinished(context, billingType, null, BillingProviderListener.PurchasedProductsResult.FAILED, 5);
            return;
        }

        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<PurchasedItem> purchasedItems = new ArrayList<>();
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            // A null list with an OK code still produces an empty, successful result.
            if (purchaseList != null) {
                for (Purchase p : purchaseList) {
                    AccountIdentifiers accountIdentifiers = p.getAccountIdentifiers();
                    // Only the first SKU of each purchase is kept. The account id is null when
                    // Play supplies no account identifiers.
                    purchasedItems.add(new PurchasedItem(billingType, p.getSkus().get(0),
                            p.isAcknowledged(), p.getOrderId(), p.getOriginalJson(),
                            p.getSignature(), p.getPurchaseToken(), accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null, p.isAutoRenewing()));
                }
            }

            mListener.onGetPurchasedProductsFinished(context, billingType, purchasedItems, BillingProviderListener.PurchasedProductsResult.SUCCESS, purchasesResult.getResponseCode());
        }
        else if ((purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) ||
                (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)) {
            // Timeout and service-unavailable both map to TIMEOUT here, whereas the details query
            // reports service-unavailable as UNAVAILABLE.
            mListener.onGetPurchasedProductsFinished(context, billingType, null, BillingProviderListener.PurchasedProductsResult.TIMEOUT, purchasesResult.getResponseCode());
        }
        else {
            mListener.onGetPurchasedProductsFinished(context, billingType, null, BillingProviderListener.PurchasedProductsResult.FAILED, purchasesResult.getResponseCode());
        }
    }

    @Override
    public void getAllPurchasableItemsDetails(Context context, List<String> productIds, PurchasableItem.Type billingType) {

        // For a supported type, the listener is called later from the query callback. An
        // unsupported type is reported immediately with code -1 and no query.
        SkuDetailsParams.Builder skuDetailsBuilder;
        if (billingType == PurchasableItem.Type.INAPP) {
            mLog.dump("BillingProviderGoogle: querying Google in-apps SKU details started");
            skuDetailsBuilder = SkuDetailsParams.newBuilder()
                    .setSkusList(productIds)
                    .setType(BillingClient.SkuType.INAPP);
        }
        else if (billingType == PurchasableItem.Type.SUBSCRIPTION) {
            mLog.dump("BillingProviderGoogle: querying Google subscription SKU details started");
            skuDetailsBuilder = SkuDetailsParams.newBuilder()
                    .setSkusList(productIds)
                    .setType(BillingClient.SkuType.SUBS);
        }
		else {
            mListener.onGetPurchasableProductsDetailsFinished(context, billingType, null, BillingProviderListener.PurchasableProductsDetailsResult.UNAVAILABLE, -1);
            return;
        }

        mBillingClient.querySkuDetailsAsync(skuDetailsBuilder.build(), (billingResult, skuDetailsList) -> {

			switch (billingResult.getResponseCode()) {
				case BillingClient.BillingResponseCode.OK:
					List<PurchasableItem> purchasableItems = new ArrayList<>();
					// A null details list with OK yields an empty SUCCESS list.
					if (skuDetailsList != null) {
						for (SkuDetails details : skuDetailsList) {

							// The full JSON is kept so that purchaseProduct can rebuild SkuDetails
							// from it when launching a flow.
							String originalJson = details.getOriginalJson();
							String originalPrice = details.getOriginalPrice();
							String price = details.getPrice();
							String currency = details.getPriceCurrencyCode();
							String freeTrialPeriod = details.getFreeTrialPeriod();
							// This is the price in micro-units of the currency code; for example,
							// 1990000 means 1.99.
							long originalPriceAmountMicros = details.getOriginalPriceAmountMicros();

							// Each setter returns the item, so one chained expression builds and
							// adds it.
							purchasableItems.add(new PurchasableItem(billingType, details.getSku())
									.setOriginalJson(originalJson)
									.setOriginalPrice(originalPrice)
									.setPrice(price)
									.setCurrency(currency)
									.setOriginalPriceAmountMicros(originalPriceAmountMicros)
									.setFreeTrialPeriod(freeTrialPeriod));
						}
					}

					mListener.onGetPurchasableProductsDetailsFinished(context, billingType, purchasableItems, BillingProviderListener.PurchasableProductsDetailsResult.SUCCESS, billingResult.getResponseCode());
					break;

				case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
					mListener.onGetPurchasableProductsDetailsFinished(context, billingType, null, BillingProviderListener.PurchasableProductsDetailsResult.TIMEOUT, billingResult.getResponseCode());
					break;

				case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
					mListener.onGetPurchasableProductsDetailsFinished(context, billingType, null, BillingProviderListener.PurchasableProductsDetailsResult.UNAVAILABLE, billingResult.getResponseCode());
					break;

				default:
					mListener.onGetPurchasableProductsDetailsFinished(context, billingType, null, BillingProviderListener.PurchasableProductsDetailsResult.FAILED, billingResult.getResponseCode());
			}
		});
    }

    @Override
    public BillingManager.PurchaseResult purchaseProduct(Activity activity,
                                                         String userName,
                                                         com.altevo.navigator.billing.purchases.PurchasableItem item,
                                                         int sendUserId, String userId) {

        // The result only says whether the purchase screen could be started. The purchase outcome
        // arrives later through onPurchasesUpdated.
        String userIdToSend = null;
        // A positive sendUserId turns on tagging with an id of the form sendUserId:userId:32 hex
        // chars. For example, 1 and abc give "1:abc:" plus the hex, 38 characters in all.
        if (sendUserId > 0) {
            userIdToSend = sendUserId + ":" + userId + ":" + UUID.randomUUID().toString().replace("-","");
            // Values longer than 64 are cut to their first 63 characters. For example, sendUserId
            // 1 with a 40-character userId gives 75 characters, trimmed to 63.
            if (userIdToSend.length() > 64) {
                userIdToSend = userIdToSend.substring(0, 63);
            }
        }

        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();

        try {
            // The JSON stored by getAllPurchasableItemsDetails is parsed back into SkuDetails. If
            // it fails to parse, no flow is launched.
            SkuDetails skuDetails = new SkuDetails(item.getOriginalJson());
            billingFlowParamsBuilder.setSkuDetails(skuDetails);
        }
        catch (JSONException e) {
            return BillingManager.PurchaseResult.FAILED;
        }

        // The account and profile ids get the same value. Neither is set when sendUserId is zero
        // or negative.
        if (userIdToSend != null) {
            billingFlowParamsBuilder.setObfuscatedAccountId(userIdToSend);
        }

        if (userIdToSend != null) {
            billingFlowParamsBuilder.setObfuscatedProfileId(userIdToSend);
        }

        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();

        // launchBillingFlow needs an Activity to show the Play purchase screen over.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                mLog.dump("BillingProviderGoogle: billing flow launch successfully started");
                return BillingManager.PurchaseResult.SUCCESS;

            // The user name appears only in this log line and has no effect on the flow.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                mLog.dump("BillingProviderGoogle: the item is already purchased '" + userName + "' (" + item.getSku() + ")");
                return BillingManager.PurchaseResult.ALREADY_PURCHASED;

            default:
                mLog.err("BillingProviderGoogle: billing flow launch failed with code " + billingResult.getResponseCode());
                return BillingManager.PurchaseResult.FAILED;
        }
    }

    /**
     * Play Billing delivers results through listeners rather than activity results, so there is
     * nothing to forward here.
     */
    @Override
    public void onResponseFromBillingProvider(Context context, int requestCode, int resultCode, Intent data) {
        // Nothing to do here...
    }

    @Override
    public boolean verifyPurchase(Context context, PurchasedItem item) {
        String publicKeyBase64;

        switch (Flavors.company())
        {
            case DIRECTIONS:
                publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAskHlKwkGDQQ+3Bx6Pav5sKJ8Cza8PDEYtGosKjuwIYa9cFtvgNpxVeYjOQLQMRzXlopeMBSTHtjyhOM0RKxUgCGvzMAWaqexhDNTAIpB2cZtXD9KbvSyLUst01AMFGAODKa98/qZFw4fudeYCg8UzXewQwQaGnmqiL+i2NwnDWsffYTuQGRAofoJUtRQh7ERhMaR3mS6qqf46jG74WJKg8NXt9uPdAGjfX7xeDhm7Rcu7tSNpvUxwKIycgORACxG44Y9oUkSHehT8zxJyCXX/fXedhwLlk6E/zG1yFOCEhM5Mby3hy6R5/RCVqJvKS1cFVZslrvBclMjWPB2YpT8PQIDAQAB";
                break;

            case MPFC:
                // This flavor picks one of two keys depending on whether the app type is PAID.
                publicKeyBase64 = Flavors.appType(context) == Flavors.AppType.PAID ?
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjDbszXur67yznBOa0icn345eremvaf2Et2y7RGIxWZRi7Pb53iyIh1EQwWNzYUu9iDPg+kI7CC1otgueWDp0lctBvjEla1G9ocPHcdQJZ7Zo/+SSEHNhJqZtrFsfdhRa0y++6KSSjC0BSgSivYBpKVgDYXNPYi3UvFjTcy/1eTdEX2G7cTcxCrfxrnKAaTNCOTLnQ2lWU0f6i7quFx527HJHtDY20t1UeZ9CDQoMXCTn/76IXnsVb4uF+y0OduZU0xBm2tKGQKNYRpRriZ7r8Bc+GZcvwyzrLdlgrWn1z4ql4u2tq8hD2ug/CZJuAhHkELNKwEwBNUlgU+K8qCEPkwIDAQAB" :
                        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAofTgwNAQhuyT2W+6LMWhaTUGZ1vqm4RGt2WhM2FJBd2xL8Yi38pdYHiBGS4/h6tjOHKRGHCHLzk3nqGW4i0XNEsoYmfRvzMIfr+K6MbOI/irjiQZGcp1I7a+XSdZZGYmJ0089EEOAcsOi/iVqSof46cXCxZeOV7Y+WctajCH1xqGtj1adLB7IztfteNBWEWxQObHM9F708+BXDCW/ecEVtT0p2/gQk440daWGhnE6GRdQBKcFH8fDSeAF9XzajIRPJ3yUNJcKiVizwbqODDX1V7Rn2fMrkcfV19mBJ+z6S7Dmn8wBUq/fIv4GxoftFjMiww96z3joSqWD5g4eMOewQIDAQAB";
                break;

            default:
                // unknown company
                return false;
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key text is Base64 of an X.509-encoded RSA public key. Failures while decoding
            // it or building the key reach the outer catch.
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
            PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);

            try {
                Signature sig = Signature.getInstance("SHA1withRSA");
                sig.initVerify(pubKey);
                // getBytes uses the platform default charset, so the order details must reproduce
                // the signed text exactly.
                sig.update(item.getOrderDetails().getBytes());
                // The signature is Base64 text too, and is decoded before being compared.
                if (!sig.verify(Base64.decode(item.getPurchaseSignature(), Base64.DEFAULT))) {
                    //  purchase is not verified
                    mLog.err("BillingProviderGoogle: signature verification failed");
                    return false;
                }
            }
            catch (Exception e) {
                // Covers any failure during verification itself, such as signature text that can't
                // be decoded, and reports it as not verified.
                mLog.err("BillingProviderGoogle: verifyPurchasedItem failed with an exception - " + e.getMessage());
                return false;
            }
        }
        catch (Exception e) {
            mLog.err("BillingProviderGoogle: verifyPurchasedItem failed to generate public key");
            return false;
        }

        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Code 7 is handled like OK, so already-owned purchases still reach the listener, but they
        // are reported as ALREADY_PURCHASED.
        final int BILLING_RESPONSE_RESULT_ALREADY_PURCHASED = 7;

        switch (billingResult.getResponseCode()) {
             case BILLING_RESPONSE_RESULT_ALREADY_PURCHASED :
            case BillingClient.BillingResponseCode.OK:
                List<PurchasedItem> purchaseList = new ArrayList<>();
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Only purchases in the PURCHASED state are passed on, so pending ones are
                        // left out and the list can be empty.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            // The type is null because this callback does not say whether the
                            // purchase is in-app or a subscription.
                            purchaseList.add(new PurchasedItem(null, purchase.getSkus().get(0),
                                    purchase.isAcknowledged(), purchase.getOrderId(), purchase.getOriginalJson(),
                                    purchase.getSignature(), purchase.getPurchaseToken(), accountIdentifiers != null ? accountIdentifiers.getObfuscatedAccountId() : null,
                                    purchase.isAutoRenewing()));
                        }
                    }
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					mListener.onNewPurchaseFinished(purchaseList, BillingProviderListener.NewPurchaseResult.SUCCESS, billingResult.getResponseCode());
				}
                else {
					mListener.onNewPurchaseFinished(purchaseList, BillingProviderListener.NewPurchaseResult.ALREADY_PURCHASED, billingResult.getResponseCode());
				}
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Cancel and failure both send a null list.
                mListener.onNewPurchaseFinished(null, BillingProviderListener.NewPurchaseResult.CANCELED_BY_USER, billingResult.getResponseCode());
                break;

            default:
                mListener.onNewPurchaseFinished(null, BillingProviderListener.NewPurchaseResult.FAILED, billingResult.getResponseCode());
        }
    }

    @Override
    public void acknowledgePurchase(PurchasedItem purchase) {
        // Acknowledges by purchase token. The listener gets the same item back, with SUCCESS only
        // when the code is OK.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mListener.onAcknowledgePurchaseFinished(purchase, BillingProviderListener.AcknowledgePurchaseResult.SUCCESS, billingResult.getResponseCode());
            }
            else {
                mListener.onAcknowledgePurchaseFinished(purchase, BillingProviderListener.AcknowledgePurchaseResult.FAILED, billingResult.getResponseCode());
            }
        });
    }

    @Override
    public void consumeInAppPurchase(Context context, String productId, List<PurchasedItem> products, boolean consumeOne) {
        if (products == null || products.isEmpty()) {
            // With consumeOne false, a null or empty list returns without any callback.
            if (consumeOne) {
                mListener.onConsumePurchaseFinished(productId, BillingProviderListener.ConsumePurchaseResult.FAILED, 8);
            }
            return;
        }

        PurchasedItem productToConsume = null;

        for (PurchasedItem product : products) {
            // Matching is by exact SKU, and later items with the same SKU are left alone.
            if (product.getSku().equals(productId)) {
                productToConsume = product;
                break;
            }
        }

        if (productToConsume != null) {
            mBillingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(productToConsume.getPurchaseToken())
                    .build(), (billingResult, purchaseToken) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mListener.onConsumePurchaseFinished(productId, BillingProviderListener.ConsumePurchaseResult.SUCCESS, billingResult.getResponseCode());
                        }
                        else {
                            mListener.onConsumePurchaseFinished(productId, BillingProviderListener.ConsumePurchaseResult.FAILED, billingResult.getResponseCode());
                        }
                    });
        }

        else {
            // With consumeOne false, an unmatched SKU also returns without any callback.
            if (consumeOne) {
                mListener.onConsumePurchaseFinished(productId, BillingProviderListener.ConsumePurchaseResult.FAILED, 4);
            }
        }
    }
}
