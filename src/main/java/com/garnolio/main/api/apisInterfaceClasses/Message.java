/*
 * Declares Retrofit calls for private messaging: listing threads, reading a thread by thread id or
 * by the other user's id, sending a message and looking up a thread id. getMessages and getThread
 * both return ChatThreadResponse and are paged with an index query; getMessages also sends a flag.
 */
package com.garnolio.main.api.apisInterfaceClasses;

import com.garnolio.main.model.MessageThreadsResponse;
import com.garnolio.main.model.ApiResponse;
import com.garnolio.main.model.ChatThreadResponse;
import com.garnolio.main.model2.AccountRequest;
import com.garnolio.main.model2.MessageRequest;


import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface Message {

    @GET("messages")
    Observable<MessageThreadsResponse> messages(@Query("access_token") String token);

    @GET("new/message")
    Observable<ChatThreadResponse> getMessages(@Query("access_token") String token,
                                        @Query("id") String threadId,
                                        @Query("index") String index,
                                         @Query("flag") String flag);

    /**
     * receiverId fills the path, so it must not be null. This call finds the thread by the other
     * party rather than by thread id.
     */
    @GET("{id}/thread")
    Observable<ChatThreadResponse> getThread(@Path("id") String receiverId,
                                        @Query("access_token") String token,
                                        @Query("index") String index);

    @POST("message")
    Observable<ApiResponse> create(@Query("access_token") String token,
                              @Body MessageRequest account);

    @POST("search/thread")
    Observable<ApiResponse> getThreadId(@Body AccountRequest accountRequest,
            @Query("access_token") String accessToken);
}
