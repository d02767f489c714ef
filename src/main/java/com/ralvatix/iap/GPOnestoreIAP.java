/*
 * Wraps an in-app billing client behind static methods: initIAP connects it, purchaseItem starts a
 * purchase, and each result comes back through one of the listener fields. After connecting,
 * billing support is checked and owned in-app purchases are queried; those that pass signature
 * verification are consumed, as are newly completed purchases. A successful consume fills the
 * static GPBilling fields and calls GPBilling.verifyItem, while purchase and consume failures
 * report -1, and a cancel -2, to the main listener's didFinishedBilling. The host activity must
 * forward its onActivityResult here so the purchase flow's result reaches the client.
 */
package com.ralvatix.iap;

import android.app.Activity;
import android.content.Intent;

import com.ralvatix.core.GPUtil;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;
import com.onestore.iap.api.IapEnum.ProductType;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.onestore.security.AppSecurity;

import java.util.List;

public class GPOnestoreIAP {
	/**
	 * Passed as the API version to every versioned client call here: the support check, purchase,
	 * query and consume.
	 */
	private static final int IAP_API_VERSION = 5;

	/**
	 * Null until initIAP; finishIAP, the billing check, loadPurchase and consumeItem only log and
	 * return while it is null.
	 */
	private static PurchaseClient mPurchaseClient = null;
	/**
	 * Replaced by a newly generated payload on each requestPayment and passed to the purchase
	 * flow; nothing else here reads it.
	 */
	private static String devPayload = "";

	public static void initIAP() {
		GPLog.pushLog("[GPOnestoreIAP] initIAP");

		// Built from the app context and AppSecurity's public key; connect is asynchronous, so
		// billing work starts only once mServiceConnectionListener.onConnected runs.
		mPurchaseClient = new PurchaseClient(RALVATIX.getContext(), AppSecurity.getPublicKey());
		mPurchaseClient.connect(mServiceConnectionListener);
	}

	public static void finishIAP() {
		if (mPurchaseClient == null) {
			GPLog.pushLog("PurchaseClient is not initialized");
			return;
		}

		// mPurchaseClient keeps its reference after terminate, so a later initIAP builds a new
		// client.
		mPurchaseClient.terminate();
	}

	/**
	 * The listener fields are static and created at class initialization, before any static method
	 * here runs, so initIAP can pass them although they are declared after it.
	 */
	private static PurchaseClient.ServiceConnectionListener mServiceConnectionListener =
			new PurchaseClient.ServiceConnectionListener() {
				@Override
				public void onConnected() {
					GPLog.pushLog("Service connected");
					// Starts the startup chain: billing support check, then a query of owned
					// in-app purchases, then consuming each verified one.
					checkBillingSupportedAndLoadPurchases();
				}

				@Override
				public void onErrorNeedUpdateException() {
					GPLog.pushLog("connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
					updateOrInstallOneStoreService();
				}

				@Override
				public void onDisconnected() {
					GPLog.pushLog("Service disconnected");
				}
			};

	private static void checkBillingSupportedAndLoadPurchases() {
		GPLog.pushLog("checkBillingSupportedAndLoadPurchases()");

		if (mPurchaseClient == null) {
			GPLog.pushLog("PurchaseClient is not initialized");
			return;
		}

		// Only mBillingSupportedListener.onSuccess continues to loading purchases; its error
		// callbacks just log, alert or launch the update flow.
		mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
	}

	/**
	 * The cast fails with ClassCastException unless RALVATIX.getContext() is an Activity.
	 */
	private static void updateOrInstallOneStoreService() {
        PurchaseClient.launchUpdateOrInstallFlow((Activity) RALVATIX.getContext());		
	}
	
	private static PurchaseClient.BillingSupportedListener mBillingSupportedListener =
			new PurchaseClient.BillingSupportedListener() {
				@Override
				public void onSuccess() {
					GPLog.pushLog("isBillingSupportedAsync onSuccess");
					// Only the in-app type is queried, so in-app purchases still owned are found
					// and consumed on each connect.
					loadPurchase(ProductType.IN_APP);
				}

				@Override
				public void onError(IapResult result) {
					GPLog.pushLog("isBillingSupportedAsync onError, " + result.toString());
				}

				@Override
				public void onErrorRemoteException() {
					GPLog.pushLog("isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
					
					GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
				}

				@Override
				public void onErrorSecurityException() {
					GPLog.pushLog("isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
					
					GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
				}

				@Override
				public void onErrorNeedUpdateException() {
					GPLog.pushLog("isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
					updateOrInstallOneStoreService();
				}
			};

	public static void purchaseItem(String productID) {
		GPLog.pushLog("[GPOnestoreIAP] purchaseItem : " + productID);
		// Stored in GPBilling before the flow starts because the consume callback later reads
		// GPBilling.productID.
		GPBilling.productID = productID;
		
		requestPayment();
	}
	
	/**
	 * Requires initIAP to have run and RALVATIX.getContext() to be an Activity. A fresh payload is
	 * generated for every purchase, and the method always returns true.
	 */
	private static boolean requestPayment() {
		devPayload = AppSecurity.generatePayload();
		GPLog.pushLog("[requestPayment] developer payload : " + devPayload);

		// Launches the purchase UI for the in-app type with the fresh payload; the outcome arrives
		// later on mPurchaseFlowListener.
		mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, (Activity)RALVATIX.getContext(),
				RALVATIX.PURCHASE_REQUEST_CODE, GPBilling.productID, "", ProductType.IN_APP.getType(), devPayload, "", false, mPurchaseFlowListener);
		
		GPLog.pushLog("[requestPayment] AppID : " + RALVATIX.getOnestoreID() + " PID : " + GPBilling.productID);
		
		return true;
	}

	private static PurchaseClient.PurchaseFlowListener mPurchaseFlowListener =
			new PurchaseClient.PurchaseFlowListener() {
				@Override
				public void onSuccess(PurchaseData purchaseData) {
					GPLog.pushLog("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
					// A completed purchase is consumed at once; GPBilling is filled only after the
					// consume succeeds.
					consumeItem(purchaseData);
				}

				@Override
				public void onError(IapResult result) {
					   // Analytics
                    GPPlatformAPI.logIAP(String.format("%d", result.getCode()), result.getDescription(), null);
                    
					// Code 1 is logged as a cancel and reported as -2; code 7 reports nothing to
					// the main listener and re-queries in-app purchases so an owned one is
					// consumed through the query path; any other code reports -1.
					if(result.getCode() == 1) {
						GPLog.pushLog("[requestPayment] canceled to purchase.(CRBILLING_CANCELED)");
						
						RALVATIX.getMainListener().didFinishedBilling(-2);
					} else if (result.getCode() == 7) {
						loadPurchase(ProductType.IN_APP);
					}
					else {
						GPLog.pushLog("[requestPayment] failed to purchase.(EBILLING_FAILED)");
						
						RALVATIX.getMainListener().didFinishedBilling(-1);
					}

					GPLog.pushLog("launchPurchaseFlowAsync onError, " + result.toString());
				}

				@Override
				public void onErrorRemoteException() {
					GPLog.pushLog("launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
					
					GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
					
					RALVATIX.getMainListener().didFinishedBilling(-1);
				}

				@Override
				public void onErrorSecurityException() {
					GPLog.pushLog("launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
					
					GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
					
					RALVATIX.getMainListener().didFinishedBilling(-1);
				}

				@Override
				public void onErrorNeedUpdateException() {
					GPLog.pushLog("launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
					// Besides launching the update flow, this path reports -1 to the main
					// listener, as the other purchase errors do.
					updateOrInstallOneStoreService();
					
					RALVATIX.getMainListener().didFinishedBilling(-1);
				}
			};

	private static void loadPurchase(ProductType productType) {
		GPLog.pushLog("loadPurchase() :: productType - " + productType.getType());

		if (mPurchaseClient == null) {
			GPLog.pushLog("PurchaseClient is not initialized");
			return;
		}

		// Results arrive on mQueryPurchaseListener.
		mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType.getType(), mQueryPurchaseListener);
	}

	private static PurchaseClient.QueryPurchaseListener mQueryPurchaseListener =
			new PurchaseClient.QueryPurchaseListener() {
				@Override
				public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
					GPLog.pushLog("queryPurchasesAsync onSuccess, " + purchaseDataList.toString());
					// The returned type is compared case-insensitively with the in-app type
					// string; only that type reaches onLoadPurchaseInApp.
					if (ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
						onLoadPurchaseInApp(purchaseDataList);
					} else if (ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
					}
				}

				@Override
				public void onError(IapResult result) {
					GPLog.pushLog("queryPurchasesAsync onError, " + result.toString());
					// Query failures show the error description but, unlike purchase failures,
					// never call didFinishedBilling.
					GPUtil.showAlert(result.getDescription());
				}

				@Override
				public void onErrorRemoteException() {
					GPLog.pushLog("queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
					
					GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");
				}

				@Override
				public void onErrorSecurityException() {
					GPLog.pushLog("queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
					
					GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");
				}

				@Override
				public void onErrorNeedUpdateException() {
					GPLog.pushLog("queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
					updateOrInstallOneStoreService();
				}
			};

	private static void consumeItem(PurchaseData purchaseData) {
		GPLog.pushLog("consumeItem() :: getProductId - " + purchaseData.getProductId()
				+ " getPurchaseId -" + purchaseData.getPurchaseId());

		if (mPurchaseClient == null) {
			GPLog.pushLog("PurchaseClient is not initialized");
			return;
		}

		mPurchaseClient.consumeAsync(IAP_API_VERSION, purchaseData, mConsumeListener);
	}

	private static PurchaseClient.ConsumeListener mConsumeListener =
			new PurchaseClient.ConsumeListener() {
				@Override
				public void onSuccess(PurchaseData purchaseData) {
					GPLog.pushLog("ConsumeListener onSuccess, " + purchaseData.toString());

					// The purchase ID serves as both receipt and transaction ID; price is set
					// empty and currency to KRW before GPBilling.verifyItem reads these static
					// fields.
					GPBilling.purchaseReceipt = purchaseData.getPurchaseId();
					GPBilling.productPrice = "";
					GPBilling.productCurrency = "KRW";
					GPBilling.purchaseTransactionID = purchaseData.getPurchaseId();

					GPLog.pushLog("[ConsumeListener] txid : " + GPBilling.purchaseTransactionID + " receipt : " + GPBilling.purchaseReceipt);
					
					// Verifies with GPBilling.productID as last set by purchaseItem, not with
					// purchaseData.getProductId().
					GPBilling.verifyItem(GPBilling.productID);
				}

				@Override
				public void onError(IapResult result) {
					GPLog.pushLog("ConsumeListener onError, " + result.toString());
					
					GPUtil.showAlert(result.getDescription());

					GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
					
					// Every consume error callback shows or logs the failure and reports -1 to the
					// main listener.
					RALVATIX.getMainListener().didFinishedBilling(-1);
				}

				@Override
				public void onErrorRemoteException() {
					GPLog.pushLog("ConsumeListener onError, 원스토어 서비스와 연결을 할 수 없습니다");
					
					GPUtil.showAlert("원스토어 서비스와 연결을 할 수 없습니다");

					GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");
					
					RALVATIX.getMainListener().didFinishedBilling(-1);
				}

				@Override
				public void onErrorSecurityException() {
					GPLog.pushLog("ConsumeListener onError, 비정상 앱에서 결제가 요청되었습니다");
					
					GPUtil.showAlert("비정상 앱에서 결제가 요청되었습니다");

					GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");

					RALVATIX.getMainListener().didFinishedBilling(-1);
				}

				@Override
				public void onErrorNeedUpdateException() {
					GPLog.pushLog("ConsumeListener onError, 원스토어 서비스앱의 업데이트가 필요합니다");
					updateOrInstallOneStoreService();

					GPLog.pushLog("[ConsumeListener] failed to purchase.(EBILLING_FAILED)");

					RALVATIX.getMainListener().didFinishedBilling(-1);
				}
			};

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes are ignored, so the host can forward all its activity
		// results here.
		if (requestCode == RALVATIX.PURCHASE_REQUEST_CODE) {
			// resultCode : Activity.RESULT_OK or Activity.RESULT_CANCELED
			// Notify activity result to be handled through listener
			if (resultCode == Activity.RESULT_OK) {
				// handlePurchaseData gives the returned intent to the client; a false return is
				// only logged.
				if (!mPurchaseClient.handlePurchaseData(data)) {
					GPLog.pushLog("onActivityResult handlePurchaseData false ");
				}
			} else {
				GPLog.pushLog("onActivityResult user canceled");
			}
		}
	}

	private static void onLoadPurchaseInApp(List<PurchaseData> purchaseDataList) {
		GPLog.pushLog("onLoadPurchaseInApp() :: purchaseDataList - " + purchaseDataList.toString());

		for (PurchaseData purchaseData : purchaseDataList) {
			// Only entries whose purchase data and signature pass AppSecurity.verifyPurchase are
			// consumed; others are skipped without a log, and an empty list consumes nothing.
			if (AppSecurity.verifyPurchase(purchaseData.getPurchaseData(), purchaseData.getSignature())) {
				consumeItem(purchaseData);
			}
		}
	}
}
