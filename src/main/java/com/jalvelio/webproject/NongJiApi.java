/*
 * Declares POST endpoints under one host for an annotation-driven HTTP client; each call returns a
 * String. EncodedParam names the form field a value is sent as, and MapParam carries either a
 * named token holder or a map of extra fields. The endpoints cover face photo binding, three login
 * variants, quick registration, SMS code sending, and multipart upload.
 */
package com.jalvelio.webproject;

import com.evdetra.ztool.data.ValueHolder;
import com.evdetra.ztool.http.UploadPart;
import com.evdetra.ztool.http.api.annotation.EncodedParam;
import com.evdetra.ztool.http.api.annotation.MapParam;
import com.evdetra.ztool.http.api.annotation.PostRequest;

import java.util.HashMap;

public interface NongJiApi {
    /**
     * Every URL is HOST plus a path, joined as a compile-time constant, so changing HOST moves all
     * endpoints.
     */
    String HOST = "https://pay.webapp.example/gjhnfw";

    @PostRequest(url = HOST + "/auth/setFacePhoto")
    String bindUserIcon(@EncodedParam(name = "facePhoto") String facePhoto);

    @PostRequest(url = HOST + "/login3")
    String logicFace(@EncodedParam(name = "username") String username,
                     @EncodedParam(name = "addressUrl") String addressUrl,
                     @MapParam(name = "authToken") ValueHolder apiToken);

    @PostRequest(url = HOST + "/login2")
    String login(@EncodedParam(name = "username") String username,
                 @EncodedParam(name = "password") String password,
                 @MapParam HashMap<String, String> map);

    @PostRequest(url = HOST + "/anon/quickRegistration")
    String quickReg(@EncodedParam(name = "tel") String tel,
                    @EncodedParam(name = "SMSCode") String smsCode,
                    @EncodedParam(name = "roleIds") String roleIds,
                    @EncodedParam(name = "password") String password);

    @PostRequest(url = HOST + "/anon/sendSMSCodeRegistration")
    String sendSms(@EncodedParam(name = "tel") String tel,
                   @MapParam(name = "authToken") ValueHolder apiToken);

    /**
     * multipart is set, so the single UploadPart becomes the request body.
     */
    @PostRequest(url = HOST + "/common/upload", multipart = true)
    String upload(@EncodedParam UploadPart encodeBody);
}
