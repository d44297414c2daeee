/*
 * Declares the server endpoints the app calls, as a Retrofit service interface. Retrofit builds an
 * implementation in which each method sends a POST to its annotated relative path, resolved
 * against the base URL of the Retrofit instance that created it. The argument is serialized as the
 * request body by that instance's converter. Each method returns a Call, so nothing is sent until
 * the caller runs execute or enqueue, and a Call can run only once, so a retry needs clone.
 * Methods taking a json-simple JSONObject expect the caller to put every field the endpoint reads
 * into that map; the rest take typed request models.
 */
package ru.dalnedor.otf.core.listener;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.dalnedor.otf.core.model.AuthRequest;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.LoginRequest;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.model.request.GetCityByGeoRequest;
import ru.dalnedor.otf.core.model.request.ReviewRequest;
import ru.dalnedor.otf.core.model.request.SearchStreetRequest;
import ru.dalnedor.otf.core.model.request.SetDeviceTokenRequest;
import ru.dalnedor.otf.core.model.request.UserInformationRequest;
import ru.dalnedor.otf.core.model.request.UserRequest;
import ru.dalnedor.otf.core.model.response.AddressListResponse;
import ru.dalnedor.otf.core.model.response.AppColorResponse;
import ru.dalnedor.otf.core.model.response.AvailableTimeResult;
import ru.dalnedor.otf.core.model.response.BasketResponse;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.CommonResult;
import ru.dalnedor.otf.core.model.response.CreateOrderResult;
import ru.dalnedor.otf.core.model.response.GetControlSettingItemsResult;
import ru.dalnedor.otf.core.model.response.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.core.model.response.LaunchScreenResponse;
import ru.dalnedor.otf.core.model.response.LocalizationStringsResponse;
import ru.dalnedor.otf.core.model.response.LoginResponse;
import ru.dalnedor.otf.core.model.response.ModGroupListResult;
import ru.dalnedor.otf.core.model.response.ModItemListResult;
import ru.dalnedor.otf.core.model.response.PointsSelfDeliveryResult;
import ru.dalnedor.otf.core.model.response.PromoItemsResult;
import ru.dalnedor.otf.core.model.response.RegionsResult;
import ru.dalnedor.otf.core.model.response.SearchStreetResponse;
import ru.dalnedor.otf.core.model.response.SetDeviceTokenResponse;
import ru.dalnedor.otf.core.model.response.UserResponse;

public interface API {

    /**
     * All endpoints from here through getNavigationMenuItems take an untyped map body, so their
     * keys are checked only by the server.
     */
    @POST("getLocalizationStrings")
    Call<LocalizationStringsResponse> getLocalizationStrings(@Body JSONObject jsonObject);

    @POST("getAppColor")
    Call<AppColorResponse> getAppColor(@Body JSONObject jsonObject);

    @POST("getLaunchScreenImage")
    Call<LaunchScreenResponse> getLaunchScreenImage(@Body JSONObject jsonObject);

    @POST("getRegionsItems")
    Call<RegionsResult> getRegionsItems(@Body JSONObject jsonObject);

    @POST("getControlSettingItems")
    Call<GetControlSettingItemsResult> getControlSettingItems(@Body JSONObject jsonObject);

    @POST("getNavigationMenuItems")
    Call<GetNavigationMenuItemsResult> getNavigationMenuItems(@Body JSONObject jsonObject);

    /**
     * Typed body, and unlike most write endpoints the reply has its own response type rather than
     * CommonResult.
     */
    @POST("setDeviceToken")
    Call<SetDeviceTokenResponse> setDeviceToken(@Body SetDeviceTokenRequest deviceTokenRequest);

    @POST("getPromoItems")
    Call<PromoItemsResult> getPromoItems(@Body JSONObject jsonObject);

    /**
     * The only endpoint taking PostParams; the ListResult wrapper is shared with the menu,
     * constructor and order lists.
     */
    @POST("getStockItems")
    Call<ListResult<StockItem>> getStockItems(@Body PostParams params);

    @POST("getCities")
    Call<CitiesResponse> getCityList(@Body JSONObject jsonObject);

    @POST("getCityByGeo")
    Call<CitiesResponse> getCityByGeo(@Body GetCityByGeoRequest geoRequest);

    @POST("getPointSelfDelivery")
    Call<PointsSelfDeliveryResult> getPointSelfDelivery(@Body JSONObject jsonObject);

    @POST("getMenuItems")
    Call<ListResult<Category>> getMenuItems(@Body JSONObject jsonObject);

    @POST("getModGroupList")
    Call<ModGroupListResult> getModGroupsList(@Body JSONObject jsonObject);

    @POST("getModList")
    Call<ModItemListResult> getModList(@Body JSONObject jsonObject);

    /**
     * The path is getAvailableTime. Renaming the Java method changes nothing on the wire, but
     * changing the string does.
     */
    @POST("getAvailableTime")
    Call<AvailableTimeResult> getDeliveryTimeList(@Body JSONObject jsonObject);

    /**
     * Sends the whole BasketObject assembled by the caller.
     */
    @POST("updateBasket")
    Call<BasketResponse> updateBasket(@Body BasketObject basketObject);

    @POST("getConstructorItems")
    Call<ListResult<ConstructorItem>> getConstructorItems(@Body JSONObject jsonObject);

    @POST("performOrder")
    Call<CreateOrderResult> performOrder(@Body JSONObject jsonObject);

    /**
     * The path is spelled chargeOffBalanse and is sent exactly as written, so it must match the
     * server route whatever the method is called.
     */
    @POST("chargeOffBalanse")
    Call<CommonResult> chargeOffBalance(@Body JSONObject jsonObject);

    /**
     * Order history comes from the getPurchasesItems path.
     */
    @POST("getPurchasesItems")
    Call<ListResult<OrderInfo>> getOrders(@Body JSONObject jsonObject);

    @POST("saveReview")
    Call<CommonResult> saveReview(@Body ReviewRequest reviewRequest);

    /**
     * auth posts to userAuthorization and login posts to checkSmsCode; only login returns a
     * LoginResponse.
     */
    @POST("userAuthorization")
    Call<CommonResult> auth(@Body AuthRequest request);

    @POST("checkSmsCode")
    Call<LoginResponse> login(@Body LoginRequest request);

    @POST("setUserInformation")
    Call<CommonResult> setUserInformation(@Body UserInformationRequest information);

    /**
     * getUserInformation and getDeliveryAddress share the UserRequest body type.
     */
    @POST("getUserInformation")
    Call<UserResponse> getUserInformation(@Body UserRequest userRequest);

    @POST("getDeliveryAddress")
    Call<AddressListResponse> getDeliveryAddress(@Body UserRequest userRequest);

    @POST("searchStreet")
    Call<SearchStreetResponse> searchStreet(@Body SearchStreetRequest searchStreetRequest);

    @POST("setDeliveryAddress")
    Call<CommonResult> setDeliveryAddress(@Body SetDeliveryAddressRequest setDeliveryAddressRequest);
}
