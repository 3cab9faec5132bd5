/*
 * Runs one in-app purchase. onCreate shows the product with its points and price, connects the
 * billing client, looks up the product from the PID extra and launches the purchase flow.
 * Completed purchases come back through onPurchasesUpdated, which reports each purchased token to
 * the server on a background thread. Only a server reply whose first field is 1 leads to consuming
 * the purchase and closing with OK; each checked failure ends in cancel.
 */
package com.alvitia.wonderunse.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvitia.wonderunse.AppConfig;
import com.alvitia.wonderunse.R;
import com.alvitia.wonderunse.util.EscapeUnescape;
import com.alvitia.wonderunse.util.StringEncrypter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/*
 * 포인트 상품 결제 화면 (구글 플레이). extra PID 의 상품을 결제하고,
 * 결제되면 서버에 알려 포인트를 적립한 뒤 RESULT_OK, 취소나 실패는 RESULT_CANCELED 로 닫는다.
 */
public class IAPPopup2 extends AppCompatActivity implements PurchasesUpdatedListener {
	private final String TAG = "IAPPopup";
	AppConfig aconfig;
	BillingClient billingClient;
	String pid, pTid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iap_popup);
		aconfig = AppConfig.getInstance();

		Intent intent = getIntent();
		pid = intent.getStringExtra("PID");
		pTid = intent.getStringExtra("pTid");
		// number indexes the product arrays in AppConfig, so the default 0 shows 3,000 P / 3,300원;
		// %,d inserts grouping separators.
		int number = intent.getIntExtra("number", 0);
		((TextView) findViewById(R.id.iap_product)).setText(intent.getStringExtra("pName") + "\n"
				+ String.format("%,d P / %,d원", aconfig.getPPointArr(number), aconfig.getPMoneyArr(number)));

		billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Setup must succeed before the product can be queried; otherwise the screen
				// closes as cancelled.
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					cancel();
					return;
				}
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(pid)).setType(BillingClient.SkuType.INAPP).build();
				billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
						// Only the first returned detail is used, since the query asks for the
						// single product pid.
						if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
							billingClient.launchBillingFlow(IAPPopup2.this, BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
						} else {
							cancel();
						}
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A user cancel or an error arrives here as a non-OK code and closes the screen; purchases
		// in any state other than PURCHASED are skipped.
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			cancel();
			return;
		}
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				reportPurchase(purchase.getPurchaseToken());
			}
		}
	}

	// 결제를 서버에 알려 포인트를 적립하고, 적립되면 다시 살 수 있게 소비 처리한다.
	private void reportPurchase(final String token) {
		Single.fromCallable(new Callable<String>() {
			@Override
			public String call() throws Exception {
				// The device key from AppConfig is encrypted and escaped before it goes into the
				// query string, and pTid is escaped as well.
				String userKey = new EscapeUnescape().escape(new StringEncrypter(aconfig.getConKey(), aconfig.getConIV()).encrypt(aconfig.getUserInfoDeviceId()));
				URL url = new URL("http://" + aconfig.getServerUrl(0) + aconfig.getServerUrl(6) + "android/iap_result.asp?market_num=" + aconfig.getMarketNum()
						+ "&pid=" + pid + "&ptid=" + new EscapeUnescape().escape(pTid) + "&token=" + token + "&user_key=" + userKey);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				String result = "";
				try {
					// The reply is read as EUC-KR, and its lines are joined without separators.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
					String line;
					while ((line = reader.readLine()) != null) result += line;
				} finally {
					conn.disconnect();
				}
				return result;
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<String>() {
					@Override
					public void accept(String result) throws Exception {
						// The reply's first field before <> must be exactly 1, as in 1<>...; an
						// empty reply splits to a single empty field and counts as a failure.
						if (!"1".equals(result.split("<>")[0])) {
							cancel();
							return;
						}
						// Consumption starts only after the server confirms the credit. Its result
						// is not waited for, so the screen returns OK right away.
						billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
							@Override
							public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
							}
						});
						setResult(RESULT_OK);
						finish();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Network and read errors land here and close the screen as cancelled.
						Log.d(TAG, "purchase report failed: " + throwable);
						cancel();
					}
				});
	}

	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
