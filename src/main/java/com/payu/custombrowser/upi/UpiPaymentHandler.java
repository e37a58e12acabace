/*
 * Drives UPI payments through com.payu.upisdk.UpiWrapper, which is loaded by name and called only
 * through reflection. Each public method takes the latest callback from CustomBrowserState, makes
 * sure a wrapper exists, then invokes the matching wrapper method with values from its arguments
 * or from CustomBrowserConfig. The wrapper reports back through invocationHandler, which picks a
 * branch by callback method name, logs transaction analytics, updates the payment options kept in
 * CustomBrowserState and forwards the outcome to the callback. Each public method catches and logs
 * reflection exceptions; only makePayment also reports them as a payment failure.
 */
package com.payu.custombrowser.upi;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.payu.custombrowser.PackageListDialogFragment;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.custombrowser.bean.CustomBrowserResultData;
import com.payu.custombrowser.bean.CustomBrowserState;
import com.payu.custombrowser.util.CBUtil;
import com.payu.custombrowser.util.LogUtil;
import com.payu.custombrowser.util.PaymentOption;
import com.payu.payuanalytics.analytics.PayUAnalytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class UpiPaymentHandler extends UpiCallbackBase{

    // Receives the callbacks of the reflectively loaded UpiWrapper, matched by method name
    private InvocationHandler invocationHandler = new InvocationHandler() {
        // Dispatch compares method.getName() case-insensitively and ignores the declaring
        // interface, so any wrapper call with a listed name takes that branch, and unlisted names
        // fall through to the null return. args is read by index with no length check, so each
        // branch assumes the wrapper passes at least the arguments it reads.
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

            // One chain down to onVpaEntered, so a name checked twice, such as
            // onPaymentOptionInitialisationSuccess, runs only its first branch.
            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName()+ "   Success cb UpiWrapper " + args[0]);
                // config is assigned only in makePayment, together with activity, cbUtil and
                // analytics, so a handler used only through checkPaymentAvailability or verifyVpa
                // skips this analytics log.
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","success_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
                if (callback != null) {
                    // String concatenation turns a null payload into the text "null" rather than
                    // passing null on.
                    callback.onPaymentSuccess(""+args[0], null);
                }
            }
            else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                LogUtil.log("PayU" , "Failure cb Upiwrapper " + args[0]);
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","failure_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
                LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "CbListener " + callback);
                if (callback != null) {
                    callback.onPaymentFailure(""+args[0], null);
                }

            }   else if (method.getName().equalsIgnoreCase("onUpiErrorReceived")) {
                LogUtil.log("PayU" , "Failure cb Upiwrapper " + args[0]);
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","failure_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
                LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "CbListener " + callback);
                if (callback != null) {
                    // args[0] is cast to Integer, so a wrapper that sends another type makes
                    // invoke throw ClassCastException; args[1] is turned into a string like the
                    // payloads above.
                    callback.onCBErrorReceived((Integer) args[0], ""+args[1]);
                }

            }   else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                LogUtil.log("PayU","Class Name: " + getClass().getCanonicalName() + "Payment Option cbInit Success");
                // Initialisation success always reports PhonePe as available and records it in
                // CustomBrowserState, whatever args holds.
                CustomBrowserResultData response = new CustomBrowserResultData();
                response.setPaymentOption(PaymentOption.PHONEPE);
                LogUtil.log("PayU", "Class Name: " + getClass().getCanonicalName() + "paymentoptioninitsuccess  type>> " + response.getPaymentOption());
                response.setPaymentOptionAvailable(true);
                CustomBrowserState.SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
                if (callback != null) {
                    callback.isPaymentOptionAvailable(response);
                }
            } else if (method.getName().equalsIgnoreCase("isPaymentOptionAvailable")) {
                LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Payment Option isPaymentOptionAvailable cb");
                CustomBrowserResultData response = new CustomBrowserResultData();
                LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "paymentoption available cb type>> "+args[1]+(Boolean)args[0]);
                // Matching is exact and case-sensitive: "PPINTENT" maps to PHONEPE, "SAMPAY" to
                // SAMSUNGPAY and "Tez" to TEZ; any other text, such as "TEZ", leaves the option
                // unset on the fresh response.
                if(args[1].toString().equals("PPINTENT"))
                    response.setPaymentOption(PaymentOption.PHONEPE);
                else if(args[1].toString().equals("SAMPAY"))
                    response.setPaymentOption(PaymentOption.SAMSUNGPAY);
                else if(args[1].toString().equals("Tez"))
                    response.setPaymentOption(PaymentOption.TEZ);
                response.setPaymentOptionAvailable((Boolean)args[0]);
                // The option is stored in shared state whether args[0] is true or false, and the
                // type string also serves as the error message.
                CustomBrowserState.SINGLETON.setPaymentOption(response.getPaymentOption());
                response.setErrorMessage(""+args[1]);

                if(callback!= null){
                    callback.isPaymentOptionAvailable(response);
                }

            }

            // Checked only when no branch above matched.
            else if(method.getName().equalsIgnoreCase("onPaymentFailure")){
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName()+ "onPayment Failure UpiWrapper Cb "+args[0]);
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","failure_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
                // Goes to the callback currently held by CustomBrowserState rather than the
                // callback field, so it reaches the most recently registered callback even if this
                // handler has not refreshed its own.
                CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback().onPaymentFailure(""+args[0], null);
            }

            else if(method.getName().equalsIgnoreCase("onPaymentSuccess")){
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName()+ "onPayment Success UpiWrapper Cb "+args[0]);
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","success_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
                // Unlike the branches before onPaymentFailure, this branch and the ones below do not
                // check callback for null.
                callback.onPaymentSuccess(""+args[0], null);

            } else if(method.getName().equalsIgnoreCase("onPaymentTerminate")){
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName()+ "onPaymentTerminate UpiWrapper Cb ");
               // The callback runs before the analytics log, so an exception thrown by the
               // callback skips that log.
               callback.onPaymentTerminate();
                if (config != null)
                    analytics.log(CBUtil.getLogMessage(activity.getApplicationContext(),"trxn_status","failure_transaction", null, cbUtil.getDataFromPostData(config.getPayuPostData(), "key"), cbUtil.getDataFromPostData(config.getPayuPostData(), "txnId"), null));
            }
            else if(method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")){
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_SUCCESS");
                CustomBrowserResultData response = new CustomBrowserResultData();
                response.setPaymentOption(PaymentOption.PHONEPE);
                response.setPaymentOptionAvailable(true);
                callback.isPaymentOptionAvailable(response);
                CustomBrowserState.SINGLETON.setPaymentOption(PaymentOption.PHONEPE);
            }else if(method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")){
                LogUtil.log("PayU" , "Class Name: "+getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE type>> "+args[1]);
                CustomBrowserResultData response = new CustomBrowserResultData();
                // Unlike the availability branch, matching here is by lowercase substring: a type
                // of "Tez not installed" becomes "tez not installed", contains "tez" and maps to
                // TEZ. A null type skips matching entirely.
                if(args[1] != null) {
                   String type = (String) args[1];
                    LogUtil.log("PayU","Check description "+ type.toLowerCase());
                    if(type.toLowerCase().contains("tez")){
                        response.setPaymentOption(PaymentOption.TEZ);
                    }
                    else if(type.toLowerCase().contains("ppintent")){
                        response.setPaymentOption(PaymentOption.PHONEPE);
                    }
                    else if(type.toLowerCase().contains("sampay")){
                        response.setPaymentOption(PaymentOption.SAMSUNGPAY);
                    }

                }
                // Passes the matched option to CustomBrowserState.removePaymentOption; if nothing
                // matched, it passes whatever the fresh response holds.
                CustomBrowserState.SINGLETON.removePaymentOption(response.getPaymentOption());
                response.setPaymentOptionAvailable(false);
                response.setErrorMessage(""+args[1]);
                callback.isPaymentOptionAvailable(response);

            } else if(method.getName().equalsIgnoreCase("onVpaEntered")) {
                LogUtil.log("PayU","Class Name: "+ getClass().getCanonicalName() + "Check Validilty upiwrapper cb");
                // A new dialog fragment is created for each call and kept in dialogFragment,
                // replacing any earlier one, and the callback receives it along with the entered
                // VPA text.
                dialogFragment = new PackageListDialogFragment();
                callback.onVpaEntered(""+args[0], dialogFragment);
            }

            // Every dispatched method gets null back, whatever its declared return type.
            return null;
        }
    };

    /**
     * wrapperClass, wrapperConstructor and classLoader are used only inside initUpiWrapper.
     */
    private Class wrapperClass;
    /**
     * Stays null when loading fails; the later getClass() call then throws NullPointerException,
     * which the calling public method's catch block logs.
     */
    private Object wrapperInstance;
    private Constructor wrapperConstructor;
    /**
     * Holds the last method looked up; makePayment and verifyVpa each overwrite it before
     * invoking.
     */
    private Method wrapperMethod;
    private ClassLoader classLoader;
    private PackageListDialogFragment dialogFragment;
    private PayUAnalytics analytics;
    private Activity activity;
    private CBUtil cbUtil;
    private CustomBrowserConfig config;


    /**
     * Looks up the wrapper by its fully qualified name through this class's loader, takes its
     * constructor that accepts an InvocationHandler, and uses setAccessible so a non-public
     * constructor can also be called. It then builds an instance wired to invocationHandler. Any
     * failure, such as ClassNotFoundException when the UPI SDK is absent, is logged and swallowed,
     * leaving wrapperInstance as it was.
     */
    private void initUpiWrapper() {
        try{

            classLoader = UpiPaymentHandler.class.getClassLoader();
            wrapperClass = classLoader.loadClass("com.payu.upisdk.UpiWrapper");
            wrapperConstructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            wrapperConstructor.setAccessible(true);
            wrapperInstance = wrapperConstructor.newInstance(invocationHandler);
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "UpiWrapper Initiated");

        } catch (Exception e) {
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Exception "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void checkPaymentAvailability(Context context, String key, String txnId, String amount, String hash) {
        LogUtil.log("PayU","paymentType "+hash);
        // Takes the latest callback from shared state; when none is registered, the previous
        // callback value is kept.
        if(CustomBrowserState.SINGLETON != null && CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback() != null){
            callback = CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback();
        }
        try{
                // Unlike makePayment and verifyVpa, this always builds a fresh wrapper and
                // replaces any existing instance.
                initUpiWrapper();
                // Arguments go out in the order key, amount, hash, txnId, which differs from this
                // method's parameter order.
                wrapperInstance.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class,String.class, String.class).invoke(wrapperInstance, context, key, amount, hash, txnId);
        } catch (Exception e) {
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + " Exception catch "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void makePayment(Activity activity,CustomBrowserConfig config) {
        try {

            // A null config throws NullPointerException here, and the catch below reports it to
            // the callback as a failure.
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Make Payment params "+config.getPayuPostData()+ " - -- -  "+ config.getIsPhonePeUserCacheEnabled() + " - --  "+config.getPaymentType());
            if(CustomBrowserState.SINGLETON != null && CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback() != null){
                callback = CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback();
            }

            // An existing wrapper is reused, so the handler already bound to it keeps receiving
            // callbacks.
            if (wrapperInstance == null) {
                initUpiWrapper();
            }
            this.activity = activity;
            cbUtil = new CBUtil();
            this.config = config;
            // Analytics is obtained for the application context under the "local_cache_analytics"
            // name and is then used by the transaction branches of invocationHandler.
            analytics = PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
            // getMethod matches exact parameter types, so the wrapper must declare boxed Boolean
            // and Integer parameters here; primitive boolean or int parameters would give
            // NoSuchMethodException.
            wrapperMethod = wrapperInstance.getClass().getMethod("makePayment", Activity.class, String.class,
                        Boolean.class, String.class, Integer.class, Integer.class, View.class, String.class);
            // The cache flag is inverted into a Boolean: a value of 0 sends true, and 1 sends
            // false.
            wrapperMethod.invoke(wrapperInstance, activity, config.getPayuPostData(), config.getIsPhonePeUserCacheEnabled() == 0,
                    config.getPaymentType(),config.getMerchantResponseTimeout(), config.getGmsProviderUpdatedStatus(),
                    config.getProgressDialogCustomView(),config.getPostURL());
        } catch (Exception e) {
            // Errors thrown inside the wrapper arrive wrapped in InvocationTargetException, whose
            // own message may be null, so the cause is logged as well.
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Exception make payment "+e.getMessage());
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Cause make payment "+e.getCause());
            e.printStackTrace();
            // The payment never started, so the caller hears of it as a failure.
            if (callback != null) {
                // With a null message, the callback receives the text "null".
                callback.onPaymentFailure(""+e.getMessage(), null);
            }
        }
    }

    public void verifyVpa(String vpa){

        try{
            LogUtil.log("PayU", "Class Name: "+ getClass().getCanonicalName() + "verifyVpa called with Hash"+vpa);
            if(CustomBrowserState.SINGLETON != null && CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback() != null){
                callback = CustomBrowserState.SINGLETON.getPayuCustomBrowserCallback();
            }

            // Reuses an existing wrapper, so verifyVpa needs no prior makePayment or availability
            // check.
            if(wrapperInstance == null){
                initUpiWrapper();
            }
            // The wrapper must expose a public verifyVpa(String); failures here are logged under
            // the make-payment labels and are not reported to the callback.
            wrapperMethod = wrapperInstance.getClass().getMethod("verifyVpa",String.class);
            wrapperMethod.invoke(wrapperInstance,vpa);
        } catch (Exception e){
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Exception make payment "+e.getMessage());
            LogUtil.log("PayU","Class Name: "+getClass().getCanonicalName() + "Cause make payment "+e.getCause());
            e.printStackTrace();
        }
    }

}
