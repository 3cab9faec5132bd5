/* Stand-in for Google Play Billing's BillingClient (billing 3.x): no store here. It connects at once, lists each
   product asked for, and every purchase flow ends unpaid (USER_CANCELED, no purchase). Only a test may install a
   Store that pays; then the purchase arrives through the PurchasesUpdatedListener and can be acknowledged or consumed. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** What the store charges for a product: a purchase, or null when nothing was paid. */
    public interface Store {
        Purchase buy(SkuDetails skuDetails);

        /** The purchase is used up: its product may be bought again. */
        default void consumed(String purchaseToken) {
        }
    }

    /** None: nothing is ever paid. */
    public static Store store;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) list.add(new SkuDetails(sku));
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(OK, list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = store == null ? null : store.buy(params.skuDetails);
                if (purchase == null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                } else {
                    listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
                }
            }
        });
        return OK;
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(OK);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        if (store != null) store.consumed(params.purchaseToken);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(OK, params.purchaseToken);
            }
        });
    }
}
