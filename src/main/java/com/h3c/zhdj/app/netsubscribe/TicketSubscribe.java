/*
 * Fetches a ticket by building a TicketApi proxy once from the shared Retrofit instance when the
 * class loads, then handing each getTicket Observable, with the caller's observer, to
 * HttpMethods.toSubscribe.
 */
package com.h3c.zhdj.app.netsubscribe;

import com.h3c.zhdj.app.netapi.TicketApi;
import com.h3c.zhdj.app.netutils.HttpMethods;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;

public class TicketSubscribe {

    private static Retrofit retrofit = HttpMethods.getInstance().getRetrofit();
    private static TicketApi ticketApi = retrofit.create(TicketApi.class);

    public static void getTicket(DisposableObserver<ResponseBody> observer){
        Observable observable = ticketApi.getTicket();

        HttpMethods.getInstance().toSubscribe(observable, observer);

    }
}
