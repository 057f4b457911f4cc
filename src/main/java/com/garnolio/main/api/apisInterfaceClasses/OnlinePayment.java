/*
 * Declares one Retrofit POST to paymentkey that sends an OnlinePayment2 body and returns a
 * PaymentResult; its onlinePaymentKey argument goes out as the access_token query.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.PaymentResult;
import com.garnolio.main.model2.OnlinePayment2;


import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface OnlinePayment {

    @POST("paymentkey")
    Observable<PaymentResult> onlinePaymentKey(@Query("access_token") String onlinePaymentKey,
                                        @Body OnlinePayment2 onlinePayment);
}
