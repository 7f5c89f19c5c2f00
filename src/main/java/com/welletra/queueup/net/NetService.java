/*
 * Declares the server endpoints as Retrofit methods. Each is a form-encoded POST: its @Field names
 * become the form keys, and its result arrives as an RxJava Observable of the response entity.
 * NetManager builds the single implementation through RetrofitServiceManager, and the paths are
 * resolved against that Retrofit's base URL. Nothing is sent until the returned Observable is
 * subscribed.
 */
package com.welletra.queueup.net;

import com.welletra.queueup.base.BaseResponseEntity;
import com.welletra.queueup.base.GeneralResponseEntity;
import com.welletra.queueup.module.main.entity.CallNumListEntity;
import com.welletra.queueup.module.main.entity.CallNumNextEntity;
import com.welletra.queueup.module.main.entity.ExpiryEntity;
import com.welletra.queueup.module.main.entity.InfoEntity;
import com.welletra.queueup.module.main.entity.LineTableCategoryEntity;
import com.welletra.queueup.module.main.entity.LineUpPrintEntity;
import com.welletra.queueup.module.main.entity.MachineEntity;
import com.welletra.queueup.module.main.entity.QueryKeyEntity;
import com.welletra.queueup.module.main.entity.TableEntity;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The merchant server API. Every call is a form POST: HttpCommonInterceptor turns the fields into
 * the signed `data` parameter.
 */
public interface NetService {

    /**
     * Sends a request serial number with a public key. login also takes a req_serial_no field.
     */
    @FormUrlEncoded
    @POST("user/queryKey")
    Observable<QueryKeyEntity> queryKey(@Field("req_serial_no") String reqSerialNo, @Field("public_key") String publicKey);

    /**
     * The form keys come from the annotations, so callers must pass arguments in this Java order:
     * merchant id, password, username, sub uid, then serial number.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<MachineEntity> login(@Field("merchant_id") String merchantId, @Field("password") String password,
                                    @Field("username") String username, @Field("sub_uid") String subUid,
                                    @Field("req_serial_no") String reqSerialNo);

    /**
     * type is a free string passed straight through, and the same field name is used by
     * resetPassword and sendCode.
     */
    @FormUrlEncoded
    @POST("user/verifyAccount")
    Observable<GeneralResponseEntity> verifyAccount(@Field("type") String type, @Field("phone") String phone,
                                                    @Field("code") String code, @Field("account") String account);

    @FormUrlEncoded
    @POST("user/resetPassword")
    Observable<BaseResponseEntity> resetPassword(@Field("type") String type, @Field("password") String password,
                                                 @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("user/sendCode")
    Observable<BaseResponseEntity> sendCode(@Field("type") String type, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("client/log")
    Observable<BaseResponseEntity> clientLog(@Field("content") String content);

    /**
     * fields is sent as a single string value, not as a list.
     */
    @FormUrlEncoded
    @POST("shop/info")
    Observable<InfoEntity> queryInfo(@Field("fields") String fields);

    @FormUrlEncoded
    @POST("shop/expiry")
    Observable<ExpiryEntity> queryShopExpiry(@Field("search_keyword") String searchKeyword);

    @FormUrlEncoded
    @POST("product/activate")
    Observable<BaseResponseEntity> activateProduct(@Field("type") String type, @Field("product_key") String productKey);

    @FormUrlEncoded
    @POST("lineup/list")
    Observable<CallNumListEntity> lineUpList(@Field("category_uniqid") String categoryUniqid);

    /**
     * Takes the category, the number being called and a type string, all sent as form text.
     */
    @FormUrlEncoded
    @POST("lineup/next")
    Observable<CallNumNextEntity> lineUpNext(@Field("category_uniqid") String categoryUniqid,
                                             @Field("calling_id") String callingId, @Field("type") String type);

    @FormUrlEncoded
    @POST("lineup/category")
    Observable<LineTableCategoryEntity> lineTableCategory(@Field("category_uniqid") String categoryUniqid);

    /**
     * Returns a LineUpPrintEntity, the type PrintManager.printLineUp turns into a printed ticket.
     */
    @FormUrlEncoded
    @POST("lineup/add")
    Observable<LineUpPrintEntity> addNewNumber(@Field("category_uniqid") String categoryUniqid);

    /**
     * Uses the key category_id, while the lineup endpoints use category_uniqid.
     */
    @FormUrlEncoded
    @POST("table/list")
    Observable<TableEntity> queryTableList(@Field("category_id") String categoryId);
}
