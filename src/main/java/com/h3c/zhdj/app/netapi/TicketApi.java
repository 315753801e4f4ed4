/*
 * Declares one bodyless POST that requests an auth ticket.
 */
package com.h3c.zhdj.app.netapi;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.POST;

public interface TicketApi {
    @POST("oapi/v1/auth/ticket")
    Observable<ResponseBody> getTicket();
}
